/*
 * Runs DatabaseConnection against file databases. Each test gets a fresh SQLite file in a JUnit
 * temporary directory, with the people table created before the test and the connection closed
 * after it, so generated keys always restart at 1. The tests cover sharing one instance between
 * equal configurations, generated keys, update counts, binding parameters by position, closing, an
 * Access file and configurations that must fail.
 */
package aed.componentes.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Tests on the file databases: SQLite and MS Access
class FileDatabasesTest {
	
	/**
	 * JUnit supplies a new empty directory for every test, so test.db never carries tables or rows
	 * over from an earlier test.
	 */
	@TempDir
	File dir;
	
	private ConnectionConfig sqlite;
	private DatabaseConnection db;
	
	@BeforeEach
	void openSqlite() throws Exception {
		sqlite = new ConnectionConfig(DatabaseConnection.DB_SQLITE, new File(dir, "test.db"));
		db = DatabaseConnection.getDatabaseConnection(sqlite);
		// The table has to be created for every test because the file is new each time; the ids
		// start at 1, and the key and query assertions rely on that.
		db.update("CREATE TABLE people (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER, born DATE)");
	}
	
	@AfterEach
	void close() throws Exception {
		// In closeDropsTheInstance the connection is already closed by this point, and a repeated
		// close is expected to return false there.
		db.close();
	}
	
	@Test
	void sameConfigurationGivesSameInstance() throws Exception {
		ConnectionConfig same = new ConnectionConfig(DatabaseConnection.DB_SQLITE, new File(dir, "test.db"));
		// The new ConnectionConfig is equal to sqlite by ConnectionConfig.equals (same type, same
		// file), so it must yield the very same instance, while a different file must yield
		// another one.
		assertSame(db, DatabaseConnection.getDatabaseConnection(same));
		DatabaseConnection other = DatabaseConnection.getDatabaseConnection(new ConnectionConfig(DatabaseConnection.DB_SQLITE, new File(dir, "other.db")));
		assertNotSame(db, other);
		other.close();
	}
	
	@Test
	void insertReturnsGeneratedKeys() throws Exception {
		ResultSet keys = db.insert("INSERT INTO people (name) VALUES (?)", "Ana");
		assertTrue(keys.next());
		assertEquals(1, keys.getInt(1));
		keys = db.insert("INSERT INTO people (name) VALUES (?)", "Luis");
		assertTrue(keys.next());
		assertEquals(2, keys.getInt(1));
	}
	
	@Test
	void updateReturnsRowCount() throws Exception {
		db.insert("INSERT INTO people (name, age) VALUES (?,?)", "Ana", 30);
		db.insert("INSERT INTO people (name, age) VALUES (?,?)", "Luis", 30);
		db.insert("INSERT INTO people (name, age) VALUES (?,?)", "Eva", 40);
		// Ana and Luis share age 30 and Eva does not, so the update must report 2 rows, not 3.
		assertEquals(2, db.update("UPDATE people SET name=? WHERE age=?", "X", 30));
	}
	
	@Test
	void queryBindsParametersInOrder() throws Exception {
		LocalDate born = LocalDate.of(1990, 5, 17);
		db.insert("INSERT INTO people (name, age, born) VALUES (?,?,?)", "Ana", 30, born);
		db.insert("INSERT INTO people (name, age, born) VALUES (?,?,?)", "Ana", 31, born);
		db.insert("INSERT INTO people (name, age, born) VALUES (?,?,?)", "Ana", 30, born.plusDays(1));
		// Row 1 matches all three values, row 2 differs only in age and row 3 only in born, so
		// only id 1 may come back; this holds only if each argument, the LocalDate included, is
		// bound to its own placeholder in order.
		ResultSet rs = db.query("SELECT id FROM people WHERE name=? AND age=? AND born=?", "Ana", 30, born);
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertFalse(rs.next());
	}
	
	@Test
	void closeDropsTheInstance() throws Exception {
		// The first close reports true and the second false; after that the same configuration
		// gives a new instance, which is closed at once.
		assertTrue(db.close());
		assertFalse(db.close());
		assertNotSame(db, DatabaseConnection.getDatabaseConnection(sqlite));
		DatabaseConnection.getDatabaseConnection(sqlite).close();
	}
	
	@Test
	void accessFile() throws Exception {
		// UCanAccess refuses DDL through a PreparedStatement: the file and its table are made beforehand
		File file = new File(dir, "test.accdb");
		try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + file.getPath() + ";newdatabaseversion=V2010")) {
			conn.createStatement().execute("CREATE TABLE people (id COUNTER PRIMARY KEY, name TEXT(50))");
		}
		ConnectionConfig access = new ConnectionConfig(DatabaseConnection.DB_ACCESS, file);
		DatabaseConnection accessDb = DatabaseConnection.getDatabaseConnection(access);
		// Equality by file holds for Access as it does for SQLite.
		assertSame(accessDb, DatabaseConnection.getDatabaseConnection(new ConnectionConfig(DatabaseConnection.DB_ACCESS, file)));
		
		ResultSet keys = accessDb.insert("INSERT INTO people (name) VALUES (?)", "Ana");
		assertTrue(keys.next());
		// The COUNTER column of the new table starts at 1.
		assertEquals(1, keys.getInt(1));
		ResultSet rs = accessDb.query("SELECT name FROM people WHERE id=?", 1);
		assertTrue(rs.next());
		assertEquals("Ana", rs.getString(1));
		assertTrue(accessDb.close());
	}
	
	@Test
	void nullOrInvalidConfigurationThrows() throws Exception {
		// A null configuration and a type that is none of the DB_* constants must both fail with
		// DatabaseConnectionException.
		assertThrows(DatabaseConnectionException.class, () -> DatabaseConnection.getDatabaseConnection(null));
		assertThrows(DatabaseConnectionException.class,
			() -> DatabaseConnection.getDatabaseConnection(new ConnectionConfig(99, new File(dir, "x.db"))));
	}

}
