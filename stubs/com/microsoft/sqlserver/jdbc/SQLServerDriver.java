// Stand-in for SQL Server, which cannot run here: takes jdbc:sqlserver://HOST:PORT;databaseName=NAME
// and hands it on to H2 in MSSQLServer mode (see standin.H2StandInDriver).
package com.microsoft.sqlserver.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

import standin.H2StandInDriver;

public class SQLServerDriver extends H2StandInDriver {
	
	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public SQLServerDriver() {
		// Only this exact URL form matches, unlike the real driver, which also accepts a URL
		// without a port.
		super("jdbc:sqlserver://[^:;/]+:\\d+;databaseName=(\\w+)", "MSSQLServer");
	}

}
