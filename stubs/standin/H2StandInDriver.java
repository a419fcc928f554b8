// Stand-in for a database server that cannot run here (SQL Server, Oracle 11G): a JDBC driver
// that takes the server's URL and hands the connection on to an H2 in-memory database, named
// after the database or service, in the server's compatibility mode. H2 does the real work.
package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class H2StandInDriver implements Driver {
	
	private final Pattern urlPattern;
	private final String  h2Mode;
	
	
	// urlPattern's first group is the database or service name
	protected H2StandInDriver(String urlPattern, String h2Mode) {
		this.urlPattern = Pattern.compile(urlPattern);
		this.h2Mode = h2Mode;
	}
	
	
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		Matcher matcher = urlPattern.matcher(url);
		if (!matcher.matches()) {
			return null;
		}
		// Host and port are ignored, and the data lives only in this JVM's memory.
		// DB_CLOSE_DELAY=-1 keeps it until the JVM exits, unlike a real server.
		return DriverManager.getConnection("jdbc:h2:mem:" + matcher.group(1) + ";MODE=" + h2Mode + ";DB_CLOSE_DELAY=-1", info);
	}
	
	@Override
	public boolean acceptsURL(String url) {
		return urlPattern.matcher(url).matches();
	}
	
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}
	
	@Override
	public int getMajorVersion() {
		return 1;
	}
	
	@Override
	public int getMinorVersion() {
		return 0;
	}
	
	@Override
	public boolean jdbcCompliant() {
		return false;
	}
	
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

}
