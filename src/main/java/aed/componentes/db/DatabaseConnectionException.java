package aed.componentes.db;

/**
 * Excepción que se lanza cuando la conexión con la base de datos no puede realizarse.
 */
public class DatabaseConnectionException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Crea la excepción con el mensaje indicado.
	 * 
	 * @param message
	 */
	public DatabaseConnectionException(String message) {
		super(message);
	}
	
	
	/**
	 * Crea la excepción con el mensaje indicado y el error que la ha causado.
	 * 
	 * @param message
	 * @param cause
	 */
	public DatabaseConnectionException(String message, Throwable cause) {
		// MySqlTest expects the driver's SQLException here as the cause when the server cannot be
		// reached.
		super(message, cause);
	}

}
