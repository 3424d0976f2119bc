/*
 * Reads and writes registry-style entries, each a value stored under a backslash-separated
 * location plus a name. On Windows every operation runs the `reg` command and collects its printed
 * output through a `StreamReader` thread. On macOS the entries are rows of a SQLite table
 * `registry(key, type, value)` in a file under the user's home. There the full key is
 * `location\name`, matched without regard to case. Each public method first passes the location
 * through `checkLocation`, and on macOS `createTable` must have built the table before any other
 * call can succeed. On any other OS, reads yield null or 0 and writes do nothing.
 */
package com.alsarel.search.agent.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public class KMSProperty
{

	/**
	 * Returns the full paths of the keys directly under location, or null when the command or
	 * query fails or the OS is neither Windows nor macOS.
	 */
	public static final String[] readSubKeys(String location) {

		location = checkLocation(location);

		if (SystemUtils.IS_OS_WINDOWS) 
		{
			try
			{
				String [] result;
				// With `/f *` and `/k`, `reg` lists every key name under location, one full path
				// per line.
				String[] query = { "reg", "query", String.valueOf(location), "/f", "*", "/k" };
				Process process = Runtime.getRuntime().exec(query);
				StreamReader reader = new StreamReader(process.getInputStream());
				reader.start();
				process.waitFor();
				reader.join();
				System.out.println(reader.getResult());
				// `reg` ends its lines with CRLF, so this gives one array element per printed
				// line.
				result = reader.getResult().split("\\r\\n");
				List<String> list = new ArrayList<String>();
				for(String s : result)
				{
					// Only lines that carry a full key path are kept, which drops the blank lines
					// and the trailing count line.
					if(s.contains("HKEY_CURRENT_USER"))
					{
						list.add(s);
					}
				}
				result = list.toArray(new String[list.size()]);
				return result;
			}
			catch (Exception e) {
				return null;
			}

		}
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			Connection connection = null;

			try {
				// create a database connection
				Class.forName("org.sqlite.JDBC");
				connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/Library/Caches/KonanLink/sharedata/registry.db");

				String query = "select key from registry where UPPER(key) LIKE UPPER(?)";
				System.out.println(query);
				PreparedStatement statement = connection.prepareStatement(query);
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				// The `%` wildcard after a literal backslash matches every row stored anywhere
				// below location, but not a row whose key is location itself.
				statement.setString(1, location + "\\%");

				ResultSet rs = statement.executeQuery();
				List<String> list = new ArrayList<String>();
				while(rs.next())
				{
					// the sub key is the next part of the key under the location
					String[] parts = rs.getString("key").substring(location.length() + 1).split("\\\\");
					String subKey = location + "\\" + parts[0];
					// A single part means a value stored directly in location, so it is skipped.
					// The contains check keeps one entry when several rows sit under the same
					// child. A child key shows up only if it holds at least one row.
					if(parts.length > 1 && !list.contains(subKey)) list.add(subKey);
				}
				String[] result = list.toArray(new String[list.size()]);
				return result;
			} 
			catch (SQLException e) {
				System.err.println(e.getMessage());
			} 
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (connection != null)
						connection.close();
				} 
				catch (SQLException e) {
					// connection close failed.
					System.err.println(e);
				}
			}
		}
	 
		// Reached on macOS after a caught SQL or driver-load error, and on any other OS.
		return null;
	}
	 
	public static final String readString(String location, String key) {
		location = checkLocation(location);

		return readRegistry(location, key);
	}
	 
	/**
	 * Returns 0 when the entry is missing, when the OS is neither Windows nor macOS, or on Windows
	 * when the text has no hex prefix.
	 */
	public static final long readDWord(String location, String key) {
		location = checkLocation(location);

		String dWord = readRegistry(location, key);

		if( dWord == null ) return 0;
		
		if (SystemUtils.IS_OS_WINDOWS) 
		{
			if (  !dWord.contains("0X") && !dWord.contains("0x")) 
				return 0;
			// `reg` prints DWORDs in hex, so `0x1f` becomes `1f` after the prefix is cut and
			// parses to 31.
			return Long.parseLong(dWord.trim().substring(2), 16);
		} 
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			// `writeDWord` stores the number through `setLong`, so the macOS value is decimal
			// text.
			return Long.parseLong(dWord.trim());
		}
	 
		return 0;
	}
	 
	/**
	 * Gives the raw data text of one entry, or null if it is absent or the lookup fails.
	 * `readString` and `readDWord` build on this, and so do the existence checks in both write
	 * methods.
	 */
	private static final String readRegistry(String location, String key) {
		if (SystemUtils.IS_OS_WINDOWS) 
		{
			try
			{
				// Run reg query, then read output with StreamReader (internal class)
				Process process = Runtime.getRuntime().exec(new String[] { "reg", "query", String.valueOf(location), "/v", String.valueOf(key) });
				StreamReader reader = new StreamReader(process.getInputStream());
				reader.start();
				process.waitFor();
			 
				reader.join();
				// Exactly two pieces means the type marker appears once, and the text after it is
				// the data. For example, `name    REG_SZ    hello` gives `hello`.
				String[] result = reader.getResult().split("REG_SZ");
				if (result.length == 2) 
				{
					return result[result.length - 1].trim();
				}
				result = reader.getResult().split("REG_DWORD");
				if (result.length == 2) 
				{
					return result[result.length - 1].trim();
				}
				// Types other than REG_SZ, REG_DWORD and REG_QWORD fall through to null.
				result = reader.getResult().split("REG_QWORD");
				if (result.length == 2) 
				{
					return result[result.length - 1].trim();
				}
				else
				{
					return null;
				}
			}
			catch (Exception e) {
				System.err.println(e);
				return null;
			}
		}
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			Connection connection = null;
			String result = null;
			try
			{
				// create a database connection
				Class.forName("org.sqlite.JDBC");
				connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/Library/Caches/KonanLink/sharedata/registry.db");
	 
				String query = "select * from registry where UPPER(key) = UPPER(?)";
				System.out.println("query:" + query);
				PreparedStatement statement = connection.prepareStatement(query);
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				// A null location means the key alone is the full stored key.
				statement.setString(1, String.valueOf(location == null ? key : location + "\\" + key));

				ResultSet rs = statement.executeQuery();
				// Only the first matching row is read, so duplicate keys differing in case yield
				// whichever row SQLite returns first.
				if(rs.next())
				{
					result = rs.getString("value");// read the result set
				}
			} 
			catch (SQLException e) {
				System.err.println(e.getMessage());
			} 
			catch (ClassNotFoundException e) {
				System.err.println(e.getMessage());
			}
			finally {
				try {
					if (connection != null)
						connection.close();
				} 
				catch (SQLException e) {
					// connection close failed.
					System.err.println(e);
				}
			}

			return result;
		} 
		else
		{
			System.out.println("Unknown OS type");
		}
	 
		return null;
	
	}

	/**
	 * `/f` makes `reg add` create the key without prompting. On macOS there is nothing to create,
	 * because keys exist only as the prefixes of stored rows.
	 */
	public static final void createSubKey(String location) {
		location = checkLocation(location);

		if (SystemUtils.IS_OS_WINDOWS) 
		{
			try
			{
				String[] query = { "reg", "add", String.valueOf(location), "/f" };
				System.out.println(String.join(" ", query));
				Process process = Runtime.getRuntime().exec(query);
				StreamReader reader = new StreamReader(process.getInputStream());
				reader.start();
				process.waitFor();
				reader.join();
				System.out.println(reader.getResult());
			}
			catch (Exception e) {
				System.err.println(e);
			}
	 
		} 
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			return;
		} 
	}

	/**
	 * Recreates the macOS table from scratch, deleting every stored entry, and seeds it with one
	 * type-1 row whose key is the normalised `reghome` and whose value is empty. On Windows it
	 * does nothing.
	 */
	public static final void createTable(String reghome) {

		System.out.println("BP0");

		if (SystemUtils.IS_OS_WINDOWS) 
		{
		}
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			Connection connection = null;
			try {
				// create a database connection
				Class.forName("org.sqlite.JDBC");
				connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/Library/Caches/KonanLink/sharedata/registry.db");

				Statement statement = connection.createStatement();
				statement.setQueryTimeout(30);  // set timeout to 30 sec.

				String queryDrop = "drop table registry";
				String queryCreate = "create table IF NOT EXISTS registry (key TEXT, type INT, value TEXT)";
				String queryInsert = "insert into registry(type, key, value) values(1, ?, ?)";
				
				// The drop fails when no table exists yet, and that error is only logged so the
				// create still runs.
				try {
					statement.executeUpdate(queryDrop);
				}
				catch (Exception e) {
					System.err.println(e.getMessage());
				}
			
				statement.executeUpdate(queryCreate);

				PreparedStatement insert = connection.prepareStatement(queryInsert);
				insert.setQueryTimeout(30);
				insert.setString(1, String.valueOf(checkLocation(reghome)));
				insert.setString(2, "");
				insert.executeUpdate();
				
			} 
			catch (SQLException e) {
				System.err.println(e.getMessage());
			} 
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (connection != null)
						connection.close();
				} 
				catch (SQLException e) {
					// connection close failed.
					System.err.println(e);
				}
			}
		}
	}


	/**
	 * On Windows, `reg add /f` overwrites an existing REG_SZ value without asking. On macOS, the
	 * value is updated if a row already exists for the key and inserted as type 1 otherwise.
	 */
	public static final void writeString(String location, String key, String value) {
		location = checkLocation(location);

		if (SystemUtils.IS_OS_WINDOWS) 
		{
			try
			{
				String[] query = { "reg", "add", String.valueOf(location), "/v", String.valueOf(key), "/f", "/t", "REG_SZ", "/d", String.valueOf(value) };
				System.out.println(String.join(" ", query));
				Process process = Runtime.getRuntime().exec(query);
				StreamReader reader = new StreamReader(process.getInputStream());
				reader.start();
				process.waitFor();
				reader.join();
				System.out.println(reader.getResult());
			}
			catch (Exception e) {
				System.err.println(e);
			}
		}
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			// This lookup opens and closes its own connection before the write connection below is
			// opened.
			String isExist = readString(location, key);

			Connection connection = null;
			try {
				// create a database connection
				Class.forName("org.sqlite.JDBC");
				connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/Library/Caches/KonanLink/sharedata/registry.db");

				String queryInsert = "insert into registry(type, key, value) values(1, ?, ?)";
				String queryUpdate = "update registry set value = ? where UPPER(key) = UPPER(?)";
				String regKey = location == null ? key : location + "\\" + key;

				PreparedStatement statement = connection.prepareStatement(isExist == null ? queryInsert : queryUpdate);
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				// The insert and update statements bind key and value in opposite orders, so the
				// parameter indexes swap with the chosen statement.
				if (isExist == null) {
					statement.setString(1, String.valueOf(regKey));
					statement.setString(2, String.valueOf(value));
				}
				else {
					statement.setString(1, String.valueOf(value));
					statement.setString(2, String.valueOf(regKey));
				}
				
				statement.executeUpdate();
			} 
			catch (SQLException e) {
				System.err.println(e.getMessage());
			} 
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (connection != null)
						connection.close();
				} 
				catch (SQLException e) {
					// connection close failed.
					System.err.println(e);
				}
			}

			return;
		}
	}

	/**
	 * Same insert-or-update flow as `writeString`, but the macOS insert uses type 2 and the value
	 * is bound as a long. On Windows, `reg add` receives the number in decimal.
	 */
	public static final void writeDWord(String location, String key, long value) {
		location = checkLocation(location);

		if (SystemUtils.IS_OS_WINDOWS) 
		{
			try
			{
				String[] query = { "reg", "add", String.valueOf(location), "/v", String.valueOf(key), "/f", "/t", "REG_DWORD", "/d", String.valueOf(value) };
				System.out.println(String.join(" ", query));
				Process process = Runtime.getRuntime().exec(query);
				StreamReader reader = new StreamReader(process.getInputStream());
				reader.start();
				process.waitFor();
				reader.join();
				System.out.println(reader.getResult());
			}
			catch (Exception e) {
				System.err.println(e);
			}
		}
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			String isExist = readString(location, key);

			Connection connection = null;
			try {
				// create a database connection
				Class.forName("org.sqlite.JDBC");
				connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/Library/Caches/KonanLink/sharedata/registry.db");

				String queryInsert = "insert into registry(type, key, value) values(2, ?, ?)";
				String queryUpdate = "update registry set value = ? where UPPER(key) = UPPER(?)";
				String regKey = location == null ? key : location + "\\" + key;

				PreparedStatement statement = connection.prepareStatement(isExist == null ? queryInsert : queryUpdate);
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				if (isExist == null) {
					statement.setString(1, String.valueOf(regKey));
					statement.setLong(2, value);
				}
				else {
					statement.setLong(1, value);
					statement.setString(2, String.valueOf(regKey));
				}
	
				statement.executeUpdate();
			} 
			catch (SQLException e) {
				System.err.println(e.getMessage());
			} 
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (connection != null)
						connection.close();
				} 
				catch (SQLException e) {
					// connection close failed.
					System.err.println(e);
				}
			}

			return;
		}
	}

	/**
	 * On Windows, `reg delete /f` removes the key with everything beneath it. On macOS, every row
	 * below location is deleted through the same prefix pattern that `readSubKeys` uses.
	 */
	public static final void deleteSubKey(String location) {
		location = checkLocation(location);

		if (SystemUtils.IS_OS_WINDOWS) 
		{
			try
			{
				String[] query = { "reg", "delete", String.valueOf(location), "/f" };
				System.out.println(String.join(" ", query));
				Process process = Runtime.getRuntime().exec(query);
				StreamReader reader = new StreamReader(process.getInputStream());
				reader.start();
				process.waitFor();
				reader.join();
				System.out.println(reader.getResult());
			}
			catch (Exception e) 
			{
			}
		}
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			Connection connection = null;
			try {
				// create a database connection
				Class.forName("org.sqlite.JDBC");
				connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/Library/Caches/KonanLink/sharedata/registry.db");

				String queryDelete = "delete from registry where UPPER(key) LIKE UPPER(?)";
				PreparedStatement statement = connection.prepareStatement(queryDelete);
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				statement.setString(1, location + "\\%");
				
				int count = statement.executeUpdate();
				// Any count other than one is reported by printing the statement, including zero
				// rows or a whole subtree.
				if( count != 1 ) System.err.println(queryDelete);
			} 
			catch (SQLException e) {
				System.err.println(e.getMessage());
			} 
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (connection != null)
						connection.close();
				} 
				catch (SQLException e) {
					// connection close failed.
					System.err.println(e);
				}
			}

			return;
		}
	}

	/**
	 * Removes one named value. On macOS, the row matched exactly, ignoring case, is deleted.
	 */
	public static final void deleteKey(String location, String key) 
	{
		location = checkLocation(location);

		if (SystemUtils.IS_OS_WINDOWS) 
		{
			try
			{
				String[] query = { "reg", "delete", String.valueOf(location), "/f", "/v", String.valueOf(key) };
				System.out.println(String.join(" ", query));
				Process process = Runtime.getRuntime().exec(query);
				StreamReader reader = new StreamReader(process.getInputStream());
				reader.start();
				process.waitFor();
				reader.join();
				System.out.println(reader.getResult());
			}
			catch (Exception e) 
			{
			}
		}
		else if (SystemUtils.IS_OS_MAC_OSX) 
		{
			Connection connection = null;
			try
			{
				// create a database connection
				Class.forName("org.sqlite.JDBC");
				connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/Library/Caches/KonanLink/sharedata/registry.db");

				String queryDelete = "delete from registry where UPPER(key) = UPPER(?)";
				PreparedStatement statement = connection.prepareStatement(queryDelete);
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				statement.setString(1, String.valueOf(location == null ? key : location + "\\" + key));

				int count = statement.executeUpdate();
				if( count != 1 ) System.err.println(queryDelete);
			} 
			catch (SQLException e) {
				System.err.println(e.getMessage());
			} 
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (connection != null)
						connection.close();
				} 
				catch (SQLException e) {
					// connection close failed.
					System.err.println(e);
				}
			}

			return;
		}
	}

	/**
	 * Returns null for null. On macOS only, a location longer than 13 characters that starts with
	 * `HKCU\SOFTWARE` in any case loses its first two characters, so `HKCU\Software\X` becomes
	 * `CU\Software\X`. Anything else is returned unchanged, including `HKCU\Software` itself.
	 */
	private static final String checkLocation(String location) {

		if( location == null )
			return null;

		if( SystemUtils.IS_OS_MAC_OSX && location.length() > 13 && location.substring(0,13).toUpperCase().equals("HKCU\\SOFTWARE") ){
			location = location.substring(2);
		}

		return location;
	}

	 /**
	  * Copies a process output stream into memory on its own thread until end of stream. Callers
	  * start it, wait for the process, join it, and only then call `getResult`.
	  */
	 static class StreamReader extends Thread 
	 {
		 private Reader is;
		 private StringWriter sw= new StringWriter();
	 
		 public StreamReader(InputStream is) 
		 {
			 this.is = new InputStreamReader(is);	// characters in the platform charset, not one a byte
		 }
	 
		 @Override
		 public void run() 
		 {
			 try 
			 {
				 int c;
				 // Each read returns one character as an int, or -1 at end of stream. A read error
				 // ends the copy and leaves the partial text.
				 while ((c = is.read()) != -1)
					 sw.write(c);
			 }
			 catch (IOException e) { 
			     System.out.println( e.toString());
			 }
		 }
	 
		 /**
		  * Text collected so far. It is complete only after the thread has finished.
		  */
		 public String getResult() 
		 {
			 return sw.toString();
		 }
	 }
}
