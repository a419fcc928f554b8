import java.io.File;
import java.sql.ResultSet;

import aed.componentes.db.ConnectionConfig;
import aed.componentes.db.DatabaseConnection;

/**
 * Ejemplo de uso: abre un fichero SQLite, crea una tabla, inserta dos filas, modifica una, las consulta y cierra.
 */
public class Example {
	
	public static void main(String[] args) throws Exception {
		// SQLite accepts an empty file as an empty database. deleteOnExit removes the file when
		// the JVM ends.
		File file = File.createTempFile("example", ".db");
		file.deleteOnExit();
		
		DatabaseConnection dbConnection = DatabaseConnection.getDatabaseConnection(
			new ConnectionConfig(DatabaseConnection.DB_SQLITE, file));
		dbConnection.update("CREATE TABLE test_table (id_table INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT)");
		
		// Inserts two rows and prints their generated keys
		for (String name : new String[] {"Uno", "Dos"}) {
			ResultSet keys = dbConnection.insert("INSERT INTO test_table (name, description) VALUES (?,?)", name, "Fila " + name);
			// The generated keys start before their first row, so next() must come before getInt.
			keys.next();
			System.out.println("Generated key: " + keys.getInt(1));
		}
		
		// AUTOINCREMENT keys start at 1 in a new table, so id 2 is the row "Dos" and 1 is printed.
		int rows = dbConnection.update("UPDATE test_table SET description=? WHERE id_table=?", "Modificada", 2);
		System.out.println("Updated rows: " + rows);
		
		ResultSet rs = dbConnection.query("SELECT id_table, name, description FROM test_table WHERE id_table>=?", 1);
		while (rs.next()) {
			System.out.println(rs.getInt("id_table") + " " + rs.getString("name") + " " + rs.getString("description"));
		}
		
		// Closing drops the shared instance; a second close would return false.
		System.out.println("Closed: " + dbConnection.close());
	}

}
