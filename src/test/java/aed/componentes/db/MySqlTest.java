/*
 * Runs the same operations against a MySQL server, with one connection shared by every test in the
 * class. Setup rebuilds the people table and the grow procedure so each run starts from the same
 * schema. The tests cover insert, update and query, a stored-procedure call with out and in/out
 * parameters, and a server that cannot be reached.
 */
package aed.componentes.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Tests on a MySQL server (MariaDB, which .ci/run starts); settings: -Dmysql.host, .port, .db, .user, .password
class MySqlTest {
	
	static final String HOST = System.getProperty("mysql.host", "localhost");
	static final int    PORT = Integer.getInteger("mysql.port", 3306);
	static final String DB   = System.getProperty("mysql.db", "backend_test");
	static final String USER = System.getProperty("mysql.user", "backend");
	static final String PASS = System.getProperty("mysql.password", "backend");
	
	static DatabaseConnection db;
	
	@BeforeAll
	static void connect() throws Exception {
		db = DatabaseConnection.getDatabaseConnection(new ConnectionConfig(DatabaseConnection.DB_MYSQL, HOST, PORT, DB, USER, PASS));
		// A second configuration with equal values must return the instance already opened.
		assertSame(db, DatabaseConnection.getDatabaseConnection(new ConnectionConfig(DatabaseConnection.DB_MYSQL, HOST, PORT, DB, USER, PASS)));
		// DROP ... IF EXISTS lets setup succeed whether or not an earlier run left the table or
		// the procedure behind.
		db.update("DROP TABLE IF EXISTS people");
		db.update("CREATE TABLE people (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(30), age INT, born DATE)");
		db.update("DROP PROCEDURE IF EXISTS grow");
		db.update("CREATE PROCEDURE grow(IN n INT, OUT doubled INT, INOUT name VARCHAR(30), INOUT day DATE) "
			+ "BEGIN SET doubled = n * 2; SET name = CONCAT(name, '!'); SET day = day + INTERVAL n DAY; END");
	}
	
	@AfterAll
	static void close() throws Exception {
		db.close();
	}
	
	@Test
	void insertUpdateAndQuery() throws Exception {
		LocalDate born = LocalDate.of(1990, 5, 17);
		ResultSet keys = db.insert("INSERT INTO people (name, age, born) VALUES (?,?,?)", "Ana", 30, born);
		assertTrue(keys.next());
		int id = keys.getInt(1);
		db.insert("INSERT INTO people (name, age, born) VALUES (?,?,?)", "Luis", 30, born);
		
		// Both rows share born, so raising the age affects two rows.
		assertEquals(2, db.update("UPDATE people SET age=? WHERE born=?", 31, born));
		ResultSet rs = db.query("SELECT id, age FROM people WHERE name=? AND born=?", "Ana", born);
		assertTrue(rs.next());
		assertEquals(id, rs.getInt("id"));
		assertEquals(31, rs.getInt("age"));
	}
	
	@Test
	void callReturnsOutAndInOutParameters() throws Exception {
		// With n = 3 the procedure sets doubled to 6, turns "Ana" into "Ana!" and moves the date
		// three days on; the returned list holds only the out and in/out parameters, in call
		// order, so the in parameter is not in it.
		List<Parameter> out = db.call("call grow(?,?,?,?)", Parameter.inParam(3), Parameter.outParam(Types.INTEGER),
			Parameter.inOutParam("Ana", Types.VARCHAR), Parameter.inOutParam(LocalDate.of(2020, 1, 30), Types.DATE));
		assertEquals(3, out.size());
		assertEquals(6, out.get(0).getValue());
		assertEquals("Ana!", out.get(1).getValue());
		// The DATE value comes back as java.sql.Date, so it is compared with that type rather than
		// with LocalDate.
		assertEquals(Date.valueOf("2020-02-02"), out.get(2).getValue());
	}
	
	@Test
	void unreachableServerThrowsWithDriverCause() {
		// Nothing is expected to answer on port 1, and the thrown exception must keep the driver's
		// SQLException as its cause.
		DatabaseConnectionException e = assertThrows(DatabaseConnectionException.class, () -> DatabaseConnection.getDatabaseConnection(
			new ConnectionConfig(DatabaseConnection.DB_MYSQL, HOST, 1, DB, USER, PASS)));
		assertInstanceOf(SQLException.class, e.getCause());
	}

}
