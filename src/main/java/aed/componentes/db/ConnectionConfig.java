package aed.componentes.db;

import java.io.File;
import java.util.Objects;

/**
 * Configuración de una conexión con la base de datos, que se pasa a <b>DatabaseConnection.getDatabaseConnection(.)</b>.
 * 
 * <p> Para SQLite y MSAccess se crea con el fichero de la base de datos; para MySQL, SQLServer y Oracle11G
 * con el servidor, el puerto, el nombre de la base de datos (el nombre del servicio en Oracle11G), el usuario
 * y la contraseña.
 * 
 * <p> Dos configuraciones con los mismos valores son iguales y comparten la misma conexión.
 */
public class ConnectionConfig {
	
	/**
	 * Fields that the chosen constructor does not set stay null, or 0 for the port. equals and
	 * hashCode still compare them, so every field must match for two configs to share a
	 * connection.
	 */
	private int 	type;
	private String 	host;
	private int 	port;
	private String 	dbName;
	private String 	user;
	private String 	password;
	private File 	file;
	
	
	/**
	 * Crea la configuración de una base de datos en un fichero (SQLite o MSAccess).
	 * 
	 * @param type uno de los tipos <b>DatabaseConnection.DB_*</b>
	 * @param file
	 */
	public ConnectionConfig(int type, File file) {
		// The type is not checked here. An unknown one, such as 99, is rejected only by
		// getDatabaseConnection.
		this.type = type;
		this.file = file;
	}
	
	
	/**
	 * Crea la configuración de una base de datos en un servidor (MySQL, SQLServer u Oracle11G).
	 * 
	 * @param type uno de los tipos <b>DatabaseConnection.DB_*</b>
	 * @param host
	 * @param port
	 * @param dbName el nombre de la base de datos, o el nombre del servicio en Oracle11G
	 * @param user
	 * @param password
	 */
	public ConnectionConfig(int type, String host, int port, String dbName, String user, String password) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.dbName = dbName;
		this.user = user;
		this.password = password;
	}
	
	
	/**
	 * Devuelve el tipo de base de datos, uno de los tipos <b>DatabaseConnection.DB_*</b>.
	 * 
	 * @return
	 */
	public int getType() {
		return type;
	}
	
	
	/**
	 * Devuelve el servidor de la base de datos.
	 * 
	 * @return
	 */
	public String getHost() {
		return host;
	}
	
	
	/**
	 * Devuelve el puerto del servidor.
	 * 
	 * @return
	 */
	public int getPort() {
		return port;
	}
	
	
	/**
	 * Devuelve el nombre de la base de datos.
	 * 
	 * @return
	 */
	public String getDbName() {
		return dbName;
	}
	
	
	/**
	 * Devuelve el nombre del servicio de Oracle11G, que se da como nombre de la base de datos.
	 * 
	 * @return
	 */
	public String getServiceName() {
		// Same field as getDbName: for Oracle11G the service name is passed as dbName.
		return dbName;
	}
	
	
	/**
	 * Devuelve el usuario de la base de datos.
	 * 
	 * @return
	 */
	public String getUser() {
		return user;
	}
	
	
	/**
	 * Devuelve la contraseña del usuario.
	 * 
	 * @return
	 */
	public String getPassword() {
		return password;
	}
	
	
	/**
	 * Devuelve el fichero de la base de datos (SQLite o MSAccess).
	 * 
	 * @return
	 */
	public File getFile() {
		return file;
	}
	
	
	/**
	 * Compares every field, password included, with null-safe checks. File equality goes by path,
	 * so one file given as a relative and as an absolute path counts as two configs.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ConnectionConfig)) {
			return false;
		}
		ConnectionConfig other = (ConnectionConfig) obj;
		return type == other.type && port == other.port && Objects.equals(host, other.host)
			&& Objects.equals(dbName, other.dbName) && Objects.equals(user, other.user)
			&& Objects.equals(password, other.password) && Objects.equals(file, other.file);
	}
	
	
	/**
	 * Hashes exactly the fields equals compares; keep the two in step so that equal configs hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(type, host, port, dbName, user, password, file);
	}

}
