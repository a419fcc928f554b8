package aed.componentes.db;

/**
 * Parametro de una llamada a un procedimiento almacenado, ver el método <b>call</b> de <b>DatabaseConnection</b>.
 * 
 * <p> Se crea con los métodos estaticos <b>inParam</b>, <b>outParam</b> e <b>inOutParam</b>. Tras la llamada,
 * los parametros de salida y de entrada/salida contienen el valor que ha devuelto el procedimiento.
 */
public class Parameter {
	
	// The kind of parameter: 0 in, 1 out, 2 in/out
	private int 	type;
	/**
	 * Null for an output parameter until the call gives it a value.
	 */
	private Object 	value;
	private int 	dataType;
	
	
	/**
	 * Private, so the type code is always 0, 1 or 2 and always matches the factory that was used.
	 */
	private Parameter(int type, Object value, int dataType) {
		this.type = type;
		this.value = value;
		this.dataType = dataType;
	}
	
	
	/**
	 * Crea un parametro de entrada con el valor indicado.
	 * 
	 * @param value
	 * @return
	 */
	public static Parameter inParam(Object value) {
		// An input parameter has no java.sql.Types code, so its data type is 0.
		return new Parameter(0, value, 0);
	}
	
	
	/**
	 * Crea un parametro de salida del tipo indicado, una constante de <b>java.sql.Types</b>.
	 * 
	 * @param dataType
	 * @return
	 */
	public static Parameter outParam(int dataType) {
		return new Parameter(1, null, dataType);
	}
	
	
	/**
	 * Crea un parametro de entrada/salida con el valor indicado y del tipo indicado, una constante de <b>java.sql.Types</b>.
	 * 
	 * @param value
	 * @param dataType
	 * @return
	 */
	public static Parameter inOutParam(Object value, int dataType) {
		return new Parameter(2, value, dataType);
	}
	
	
	/**
	 * Devuelve el tipo de parametro: 0 de entrada, 1 de salida, 2 de entrada/salida.
	 * 
	 * @return
	 */
	public int getType() {
		return type;
	}
	
	
	/**
	 * Devuelve el valor del parametro.
	 * 
	 * @return
	 */
	public Object getValue() {
		return value;
	}
	
	
	/**
	 * Cambia el valor del parametro.
	 * 
	 * @param value
	 */
	public void setValue(Object value) {
		// Gives an output or in/out parameter the value returned by the procedure. An input
		// parameter's value can be changed too.
		this.value = value;
	}
	
	
	/**
	 * Devuelve el tipo de dato del parametro, una constante de <b>java.sql.Types</b>.
	 * 
	 * @return
	 */
	public int getDataType() {
		return dataType;
	}

}
