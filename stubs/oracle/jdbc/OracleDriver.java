// Stand-in for Oracle 11G, which cannot run here: takes jdbc:oracle:thin:@HOST:PORT/SERVICE
// and hands it on to H2 in Oracle mode (see standin.H2StandInDriver).
package oracle.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

import standin.H2StandInDriver;

public class OracleDriver extends H2StandInDriver {
	
	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public OracleDriver() {
		// Only the HOST:PORT/SERVICE form matches, unlike the real thin driver, which also takes
		// HOST:PORT:SID.
		super("jdbc:oracle:thin:@[^:/]+:\\d+/(\\w+)", "Oracle");
	}

}
