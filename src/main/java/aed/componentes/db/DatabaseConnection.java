package aed.componentes.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gestiona la conexión con cualquier base de datos testeada, es decir: MySQL, SQLite, MSAccess, SQLServer y Oracle11G.
 * 
 * <p> Cabe destacar que esta clase no puede ser instanciada ya que implementa el patrón Singleton.
 * Para conseguir una instancia de esta clase, se puede usar el momento <b>getDatabaseConnection(.)</b>.
 * 
 * <p> Si la conexión con la base de datos no puede realizarse se lanzará un <b>DatabaseConnectionException</b>. 
 * 
 * <p> Más abajo entraremos en detalle sobre los métodos que incluye esta clase.
 */
public class DatabaseConnection {
	
	// The supported databases
	public static final String[] AVAILABLE_DATABASES = {"MySQL", "SQLite", "MSAccess", "SQLServer", "Oracle 11G"};
	
	// The database types
	public static final int 	DB_MYSQL 	 = 0,
								DB_SQLITE 	 = 1,
								DB_ACCESS 	 = 2,
								DB_SQLSERVER = 3,
								DB_ORACLE11G = 4;
	
	// DatabaseConnections instances and statements
	private static Map<Integer, DatabaseConnection> 	instances;
	/**
	 * Statements are cached per instance because they belong to this instance's connection and
	 * cannot be shared with another one.
	 */
	private        Map<String,  PreparedStatement > 	preparedStatements;
	private        Map<String,  CallableStatement > 	callableStatements;
	private Connection 									connection;
	
	static {
		// Initializes static attributes
		instances = new HashMap<Integer, DatabaseConnection>();
	}
	
	{
		// Initializes attributes
		this.preparedStatements = new HashMap<String, PreparedStatement>();
		this.callableStatements = new HashMap<String, CallableStatement>();
	}
	
	
	private DatabaseConnection(ConnectionConfig connConfig) throws DatabaseConnectionException {
		try { // Tries to connect to the database
			switch (connConfig.getType()) {
				
				// MySQL connection
				case DB_MYSQL:
					// The driver class is loaded explicitly before DriverManager is asked for a
					// connection. A missing driver jar surfaces as ClassNotFoundException, which
					// is wrapped below.
					Class.forName("com.mysql.jdbc.Driver");

					// With useServerPrepStmts=true, the MySQL driver prepares statements on the
					// server, which pairs with the per-connection statement cache.
					String url =  "jdbc:mysql://" + connConfig.getHost() + ":" + connConfig.getPort() 
						+ "/" + connConfig.getDbName() + "?useServerPrepStmts=true";
					
					this.connection = DriverManager.getConnection(url, connConfig.getUser(), connConfig.getPassword());
					break;
				
				// SQLite connection
				case DB_SQLITE:
					Class.forName("org.sqlite.JDBC");

					// SQLite only needs the file path; no user or password is passed.
					url =  "jdbc:sqlite:" + connConfig.getFile().getPath();
					this.connection = DriverManager.getConnection(url);
					break;
				
				// MSAccess connection
				case DB_ACCESS:
					Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");

					url =  "jdbc:ucanaccess://" + connConfig.getFile().getPath();
					this.connection = DriverManager.getConnection(url);
					break;
				
				// SQLServer connection
				case DB_SQLSERVER:
					Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

					// SQL Server takes the database name as a ";databaseName=" property after
					// host:port, not as a path segment.
					url =  "jdbc:sqlserver://" + connConfig.getHost() + ":" 
						+ connConfig.getPort() + ";databaseName=" + connConfig.getDbName();
					
					this.connection = DriverManager.getConnection(url, connConfig.getUser(), connConfig.getPassword());
					break;
				
				// Oracle11G connection
				case DB_ORACLE11G:
					Class.forName("oracle.jdbc.OracleDriver");

					// The Oracle thin URL uses the service name after a slash, for example
					// "@host:1521/service".
					url =  "jdbc:oracle:thin:@" + connConfig.getHost() + ":"
						+ 	connConfig.getPort() + "/" + connConfig.getServiceName();
					
					this.connection = DriverManager.getConnection(url, connConfig.getUser(), connConfig.getPassword());
					break;
					
				default:
					// This exception is not one of the caught types, so it reaches the caller as
					// thrown, without wrapping.
					throw new DatabaseConnectionException("Invalid database type.");
			}
			
		} catch (ClassNotFoundException | SQLException e) {
			// Both driver-loading and connection failures become DatabaseConnectionException,
			// keeping the original message and cause.
			throw new DatabaseConnectionException(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Devuelve una instancia con la conexión hacia la base de datos configurada con el objeto pasado como parámetro.
	 * El objeto <b>ConnectionConfig</b> puede ser construido con la información de conexión del usuario donde se indicará
	 * el tipo de base de datos al que nos queremos conectar, posteriormente se realizará la conexión.
	 * 
	 * <p>Si la conexión falla este metero lanzará una <b>DatabaseConnectionException</b>.
	 * 
	 * <p><b>Parametros:</b><br>
	 * <li> <b>ConnectionConfig</b> - Únicamente nos pasarán el objeto de configuración de la conexión.
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>DatabaseConnection</b> - La instancia con la conexión con la base de datos ya iniciada.
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>DatabaseConnectionException</b> - Se lanzará cuando la conexión con la base de datos no sea posible.
	 * 
	 * @param connConfig
	 * @return
	 * @throws DatabaseConnectionException
	 */
	public static synchronized DatabaseConnection getDatabaseConnection(ConnectionConfig connConfig) 
		throws DatabaseConnectionException {
		
		// This check comes before hashCode(), which would otherwise fail on a null config.
		if (connConfig == null) {
			throw new DatabaseConnectionException("Parameter connConfig cannot be null.");
		}
		
		DatabaseConnection dbConnection;

		// Checks if ther's any instance with this connection configuration
		int hash = connConfig.hashCode();
		// Instances are keyed only by connConfig.hashCode(). Any two configs with an equal hash
		// share one connection, and a config with a new hash opens another one.
		if (! instances.containsKey(hash)) {
			// If not, then creates a new instance
			dbConnection = new DatabaseConnection(connConfig);
			
			// Stores the instance
			instances.put(hash, dbConnection);
			
		} else { // If already exists, then returns the stored instance
			// An existing instance is returned as is, even if it has since been closed.
			dbConnection = instances.get(hash);
		}
		
		return dbConnection;
	}
	
	
	/**
	 * Realiza una consulta SQL a la base de datos conectada a la instancia. Al pasarle los parametros que
	 * ha de insertar en la consulta, se generará un ResultSet que contendrá los mismos y podrá ser accedido
	 * con los métodos getString, getInt, getDate, ... y así respectivamente según los tipos de datos que se
	 * hayan devuelto.
	 * 
	 * <p>En caso de que falle SQLException lo deja pasar.
	 * 
	 * <p>Ejemplo de ejecución:
	 * <pre>Aquí hay un ejemplo de ejecución del método:
	 * <b>ResultSet rs = dbConnection.query("SELECT name, description FROM test_table WHERE id_table=?", 2);
	 * 	  if (rs.first()) {
			  ...
		  } </b></pre>
	 * 
	 * <p><b>Parametros:</b><br>
	 * <li> <b>query</b> - Únicamente nos pasa la consulta SQL y los datos en caso de necesitarlos.
	 * <li> <b>params</b> - Los valores que se insertan en la consulta, en orden.
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>ResultSet</b> - Contiene las tablas resultantes de la consulta.
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>SQLException</b> - Cuando la consulta falla por cualquier motivo.
	 * 
	 * @param query
	 * @param params
	 * @return
	 * @throws SQLException
	 */
	public ResultSet query(String query, Object... params) throws SQLException {
        PreparedStatement statement = this.getPreparedStatement(query, null);
        
        // JDBC placeholders are 1-based, and each value advances the index exactly once. The
        // number of params must therefore match the number of '?' in the query, in order.
        int index = 1;
        for (Object obj : params) {
            if(obj instanceof String) {
                statement.setString(index++, (String) obj);

            } else if(obj instanceof Integer) {
                statement.setInt(index++, (Integer)obj);

            } else if(obj instanceof LocalDate) {
                // A LocalDate is converted to java.sql.Date before binding. A null value, like any
                // other unmatched type, falls through to setObject.
                statement.setDate(index++, Date.valueOf((LocalDate)obj));

            } else {
                statement.setObject(index++, obj);
            }
        }
        
        return statement.executeQuery();
	}
	
	
	/**
	 * Actualiza una serie de columnas de una tabla con otros valores que les pueden ser pasados por el 
	 * parametro <b>params</b>, que puede contener varios de estos, los cuales serán insertados en la consulta SQL
	 * pasada por el parametro <b>query</b> en orden ascendiente. 
	 * 
	 * <p>En caso de que falle SQLException lo deja pasar.
	 * 
	 * <p>Ejemplo de ejecución:
	 * <pre>Aquí hay un ejemplo de ejecución del método:
	 * <b>dbConnection.update("UPDATE test_table SET name=?, description=? WHERE id_table=?", "Nombre", "Descripcion", 2);</b></pre>
	 * 	  
   	 * <p><b>Parametros:</b><br>
	 * <li> <b>query</b> - Nos pasan la consulta SQL para hacer la acción de Update.
	 * <li> <b>params</b> - Contiene todos los parametros necesarios para que se pueda realizar la consulta.
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>int</b> - Devuelve un valor entero que es el numero de filas que ha afectado.
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>SQLException</b> - Cuando la consulta falla por cualquier motivo.
	 * 
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public int update(String query, Object... params) throws SQLException {
		PreparedStatement statement = this.getPreparedStatement(query, null);
        
        int index = 1;
        for (Object obj : params) {
            if(obj instanceof String) {
                statement.setString(index++, (String) obj);

            } else if(obj instanceof Integer) {
                statement.setInt(index++, (Integer)obj);

            } else if(obj instanceof LocalDate) {
                statement.setDate(index++, Date.valueOf((LocalDate)obj));

            } else {
                statement.setObject(index++, obj);
            }
        }
        
        return statement.executeUpdate();
	}
	
	
	/**
	 * Ejecuta una consulta SQL la cual es una función de inserción de datos a una tabla de la base de datos.
	 * Una vez la operación sea exitosa, se retornará un ResultSet el cual contiene el/los id/s que se han generado
	 * en la operación de inserción. 
	 * 
	 * <p>Ejemplo de ejecución:
	 * <pre>Aquí hay un ejemplo de ejecución del método:
	 * 
	 * <b>ResultSet rs = dbConnection.insert("INSERT INTO test_table (name, description) VALUES (?,?)", "Nombre", "Descripcion");
	 * 	  if (rs.first()) {
			  ...
		  } </b></pre>
	 * 
	 * <p><b>Parametros:</b><br>
	 * <li> <b>query</b> - Nos pasan la sentencia SQL para que se pueda realizar la operación INSERT.
	 * <li> <b>params</b> - Cuenta con los parametros necesarios que le se pueda pasar para el INSERT.
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>ResultSet</b> - Devolverá un resultSet que es con el o los id que se han generado por la inserción.
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>SQLException</b> - Cuando la consulta de inserción no se pueda realizar.
	 * 
	 * @param query
	 * @param params
	 * @return
	 * @throws SQLException
	 */
	public ResultSet insert(String query, Object... params) throws SQLException {
		// Every insert asks for generated keys, and it shares one cached statement per SQL text
		// with later inserts.
		PreparedStatement statement = this.getPreparedStatement(query, Statement.RETURN_GENERATED_KEYS);
		
        int index = 1;
        for (Object obj : params) {
            if(obj instanceof String) {
                statement.setString(index++, (String) obj);

            } else if(obj instanceof Integer) {
                statement.setInt(index++, (Integer)obj);

            } else if(obj instanceof LocalDate) {
                statement.setDate(index++, Date.valueOf((LocalDate)obj));

            } else {
                statement.setObject(index++, obj);
            }
        }
        
        statement.executeUpdate();

		// Generated keys are only available because the statement was prepared with
		// RETURN_GENERATED_KEYS. A statement taken from the plain query/update cache entry would
		// not carry them.
		return statement.getGeneratedKeys();
	}
	
	
	/**
	 * Realiza una llamada a un procedimiento almacenado que se encuentra en la base de datos que se hace la llamada.
	 * Se le pasaran los parametros necesarios para el procedimiento con el objeto <b>Parameter</b> que se puede crear por
	 * métodos estaticos en el propio objeto.
	 * 
	 * <p> El método <b>call</b> devolverá una lista con los parametros de salida y de entrada/salida que se le han pasado.
	 * <p> 
	 * <p> Este método puede lanzar una <b>SQLException</b>.
	 * 	
	 * <p>Ejemplo de ejecución:
	 * <pre>Aquí hay un ejemplo de ejecución del método:
	 * 
	 * 	<b> List<Parameter> outParameters = dbConnection.call("check_author(?)", Parameter.inOutParam());
             if (outParameters.get(0).getValue().equals(0))  {
				...
			} </b>
	 * 
	 * </pre>
	 * 
	 * <p><b>Parametros:</b><br>
	 * <li> <b>call</b> - Se le pasa el procedimiento que se ha de realizar.
	 * <li> <b>parameters</b> - Necesitará todos los parametros necesarios para poder realizar el procedimiento. 
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>List<Parameter></b> - Devuelve una lista de parametros, los cuales se podrán recorrer con los métodos de la interfaz.
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>SQLException</b> - Cuando no se puede realizar el procedimiento. 
	 * 
	 * @param call
	 * @param parameters
	 * @return
	 * @throws SQLException
	 */
	public List<Parameter> call(String call, Parameter... parameters) throws SQLException {
		// The key is the 1-based placeholder position. Insertion order is kept, so the returned
		// list follows the order of the out and in/out parameters in the call.
		Map<Integer, Parameter> outInParametersMap = new LinkedHashMap<Integer, Parameter>();

		// Gets the callable statement
		CallableStatement callable = this.getCallableStatement("{" + call + "}");
        
		// Sets the parameters
        int index = 1;
        for (Parameter param : parameters) {
        	// Only types 0, 1 and 2 are handled. Any other type binds nothing and does not advance
        	// the index, so every later parameter lands one position earlier.
        	switch (param.getType()) {
        	
        		case 0: // In parameter
    				Object obj = param.getValue();
        			if (obj instanceof String) {
        				callable.setString(index++, (String) obj);
        				
        			} else if (obj instanceof Integer) {
						callable.setInt(index++, (Integer) obj);
						
        			} else if (obj instanceof LocalDate) {
						callable.setDate(index++, Date.valueOf((LocalDate) obj));
						
					} else {
						callable.setObject(index++, obj);
					}
        			break;
        		
        		case 1: // Out parameter
        			outInParametersMap.put(index, param);
        			// An out parameter is only registered and binds no input. The index advances
        			// after registration.
        			callable.registerOutParameter(index++, param.getDataType());
        			break;
        			
        		case 2: // In/out parameter
        			outInParametersMap.put(index, param);
        			// An in/out parameter registers its output at the current index without
        			// advancing it, so the input value below is bound to the same position. The
        			// index moves on only when that input is set.
        			callable.registerOutParameter(index, param.getDataType());
        			
	        		obj = param.getValue();
        			if (obj instanceof String) {
        				callable.setString(index++, (String) obj);
        				
        			} else if (obj instanceof Integer) {
						callable.setInt(index++, (Integer) obj);
						
        			} else if (obj instanceof LocalDate) {
						callable.setDate(index++, Date.valueOf((LocalDate) obj));
						
					} else {
						callable.setObject(index++, obj);
					}	        			
        			break;
        	}
        }
        
        // Executes the call
        callable.execute();
        
        // Gets the output parameters
        for (Integer posParam : outInParametersMap.keySet()) {
        	Parameter param = outInParametersMap.get(posParam);
        	
        	// Output values are read according to the registered data type. A DATE output comes
        	// back as java.sql.Date, not as the LocalDate that input binding accepts.
        	int dataType = param.getDataType();
        	if (dataType == Types.INTEGER) {
        		param.setValue(callable.getInt(posParam));
        		
        	} else if (dataType == Types.VARCHAR) { // Varchar
        		param.setValue(callable.getString(posParam));
        		
        	} else if (dataType == Types.DATE) { // Date
        		param.setValue(callable.getDate(posParam));
        		
        	} else {
        		param.setValue(callable.getObject(posParam));
        	}
        }
        
        // The list holds the same Parameter objects the caller passed in, now updated in place
        // with their output values. Plain in parameters are not included.
        return new ArrayList<Parameter>(outInParametersMap.values());
	}
	
	
	/* ------------------------------------- Functions ------------------------------------- */
	
	
	/**
	 * Obtiene un objeto <b>PreparedStatement</b> de la base de datos a partir de la consulta.
	 * Este es un método privado y solo se usa internamente en ésta clase.
	 * 
	 * <p>Este método puede lanzar una **SQLException**.
	 * 
	 * <p><b>Parametros</b>:<br>
	 * <li> <b>query</b> - Le pasaremos la consulta SQL para indicarle que statement se necesita.
	 * <li> <b>autoGeneratedKeys</b> - Indica si se devuelven las claves generadas, o null.
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>PreparedStatement</b> - Devolverá un PreparedStatement listo para hacer operaciones. 
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>SQLException</b> - En caso de que no se pueda preparar la consulta.	
	 * 
	 * @param query
	 * @param autoGeneratedKeys
	 * @return
	 * @throws SQLException
	 */
	private PreparedStatement getPreparedStatement(String query, Integer autoGeneratedKeys) throws SQLException {
		PreparedStatement preparedStatement;
		// The cache key joins the generated-keys mode with the SQL text, so the same SQL gets
		// separate statements for query/update and for insert. For example, "null:INSERT ..." and
		// "1:INSERT ..." are different keys, because RETURN_GENERATED_KEYS is 1 in JDBC.
		String key = autoGeneratedKeys + ":" + query; // A statement per query and generated keys mode
		
		// A cached statement is reused across calls and is cleared before it is returned. A call
		// that binds fewer values than there are placeholders therefore does not silently run with
		// the previous call's values.
		if (this.preparedStatements.containsKey(key)) {
			preparedStatement = this.preparedStatements.get(key);
			
		} else {
			if (autoGeneratedKeys != null) {
				preparedStatement = this.connection.prepareStatement(query, autoGeneratedKeys);
			} else {
				preparedStatement = this.connection.prepareStatement(query);
			}
	        this.preparedStatements.put(key, preparedStatement);
		}
		
		// Clears the parameters
		preparedStatement.clearParameters();
		
		return preparedStatement;
	}
	
	
	/**
	 * Obtiene un objeto <b>CallableStatement</b> de la base de datos a partir de la llamada.
	 * Este es un método privado y solo se usa internamente en ésta clase.
	 * 
	 * <p>Este método puede lanzar una **SQLException**.
	 * 
	 * <p><b>Parametros</b>:<br>
	 * <li> <b>call</b> - Le pasaremos la llamada SQL para indicarle que statement se necesita.
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>CallableStatement</b> - Devolverá un CallableStatement listo para hacer operaciones. 
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>SQLException</b> - En caso de que no se pueda preparar la llamada.	
	 * 
	 * @param call
	 * @return
	 * @throws SQLException
	 */
	private CallableStatement getCallableStatement(String call) throws SQLException {
		CallableStatement callableStatement;
		
		// Callable statements are cached by their full braced text, and parameters are cleared on
		// every reuse.
		if (this.callableStatements.containsKey(call)) {
			callableStatement = this.callableStatements.get(call);
			
		} else {
			callableStatement = connection.prepareCall(call);
			this.callableStatements.put(call, callableStatement);
		}
		
		// Clears the parameters
		callableStatement.clearParameters();
		
		return callableStatement;
	}
	
	
	/**
	 * Cierra la conexión con la base de datos y elimina la instancia de las instancias guardadas, es recomendable
	 * llamar a este método siempre que se destruya la instancia.
	 * 
	 * <p>Puede lanzar una <b>SQLException</b>. 
	 * 
	 * <p><b>Devuelve:</b><br>
	 * <li> <b>boolean</b> - false si la conexión ya estaba cerrada; si no, si la instancia se ha eliminado.
	 * 
	 * <p><b>Lanza excepciones:</b><br>
	 * <li> <b>SQLException</b> - En caso de que falle el cierre de la conexión.
	 * 
	 * @throws SQLException
	 */
	public boolean close() throws SQLException {
		// getDatabaseConnection is static synchronized, so it locks DatabaseConnection.class.
		// Taking the same lock here keeps closing and removal consistent with lookups and
		// insertions in the shared instances map.
		synchronized (DatabaseConnection.class) { // The lock of getDatabaseConnection, which shares the instances
			
			// An already closed instance returns false and is not looked up in the instances map
			// again.
			if (this.connection == null) {
				return false;
			}
		
			// Closes the connection
			this.connection.close();
			// Nulling the connection marks this instance closed, so a repeated close returns false
			// at the check above without calling the driver again.
			this.connection = null;
			
			// Removes one global instance
			return instances.values().remove(this);
		}
	}

}
