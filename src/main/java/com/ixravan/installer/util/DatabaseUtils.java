/*
 * Static lookups keyed by a lowercase database type string: a membership test, the list of
 * accepted keys, the Hibernate dialect class name for a key, and a list of setup statements or
 * instructions for creating the database and its user. Each method compares the key with
 * case-sensitive equals, so callers must pass the exact lowercase key. The membership test and the
 * list hold the same seven keys. For any other key the dialect lookup throws, while the setup
 * lookup returns a fallback message. No state is kept between calls.
 */
package com.ixravan.installer.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseUtils {
    private static final Logger log = LoggerFactory.getLogger(DatabaseUtils.class);
    
    /**
     * Returns true only for one of the seven exact keys; null, an uppercase variant or a key with
     * surrounding spaces all give false.
     */
    public static boolean isSupportedDatabase(final String databaseType) {
        if ("mysql".equals(databaseType)
               || "mariadb".equals(databaseType) // Compatible
               || "postgresql".equals(databaseType)
               || "sqlserver".equals(databaseType)
               || "oracle".equals(databaseType)
               || "hsqldb".equals(databaseType)
               || "h2".equals(databaseType)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Same seven keys as isSupportedDatabase, in alphabetical order; Arrays.asList gives a
     * fixed-size list, so add or remove throws UnsupportedOperationException while set still
     * works.
     */
    public static List<String> getSupportedDatabases() {
        return Arrays.asList("h2",
                             "hsqldb",
                             "mariadb",
                             "mysql",
                             "oracle",
                             "postgresql",
                             "sqlserver");
    }
    
    /**
     * The two compatible keys share one dialect, and null or any unknown key throws IOException,
     * so a caller never receives a null dialect name.
     */
    public static String getHibernateDialect(final String databaseType) throws IOException {
        final String hibernateDialect;
        
        if ("mysql".equals(databaseType) || "mariadb".equals(databaseType)) { // compatible
            hibernateDialect = "org.hibernate.dialect.MySQL5InnoDBDialect";
        } else if ("postgresql".equals(databaseType)) {
            hibernateDialect = "org.hibernate.dialect.PostgreSQLDialect";
        } else if ("sqlserver".equals(databaseType)) {
            hibernateDialect = "org.hibernate.dialect.SQLServerDialect";
        } else if ("oracle".equals(databaseType)) {
        	hibernateDialect = "org.hibernate.dialect.Oracle10gDialect";
        } else if ("hsqldb".equals(databaseType)) {
        	hibernateDialect = "org.hibernate.dialect.HSQLDialect";
        } else if ("h2".equals(databaseType)) {
        	hibernateDialect = "org.hibernate.dialect.H2Dialect";
        } else {
            throw new IOException("Unsupported database");
        }
        
        return hibernateDialect;
    }
    
	/**
	 * Returns the statements to run, in order, for the chosen type; types without generated SQL
	 * get a single human-readable line instead, so callers that execute the list must check the
	 * type first.
	 */
	public static List<String> getSetupCommands(final String databaseType, final String databaseHost, final String databaseName,
			final String databaseUser, final String databasePassword) {
		final List<String> commands = new ArrayList<>();

		if ("mysql".equals(databaseType) || "mariadb".equals(databaseType)) { // Compatible
			commands.add("CREATE DATABASE " + databaseName + " DEFAULT CHARACTER SET utf8 DEFAULT COLLATE utf8_bin;");

			// Only these two literal loopback spellings select the local account form; any other
			// host, even a name resolving to this machine, gets the '%' wildcard account. Example:
			// host "localhost" and user u give CREATE USER u@localhost, host "db1" gives CREATE
			// USER 'u'@'%'.
			if ("localhost".equals(databaseHost) || "127.0.0.1".equals(databaseHost)) {
				commands.add("CREATE USER " + databaseUser + "@localhost IDENTIFIED BY '" + databasePassword + "';");
				commands.add("GRANT ALL ON " + databaseName + ".* TO " + databaseUser + "@localhost WITH GRANT OPTION;");
			} else {
				commands.add("CREATE USER '" + databaseUser + "'@'%' IDENTIFIED BY '" + databasePassword + "';");
				commands.add("GRANT ALL ON " + databaseName + ".* TO '" + databaseUser + "'@'%' WITH GRANT OPTION;");
			}
		} else if ("postgresql".equals(databaseType)) {
			// The user is created first because the next statement names it as the database owner,
			// so the role must already exist.
			commands.add("CREATE USER " + databaseUser + " WITH PASSWORD '" + databasePassword + "';");
			commands.add("CREATE DATABASE " + databaseName + " WITH OWNER " + databaseUser + " ENCODING 'UTF8';");
		} else if ("sqlserver".equals(databaseType)) {
			// These two branches return instructions, not SQL, as a one-element list that must not
			// be executed.
			commands.add("Please, create the database with required permissions");
		} else if ("oracle".equals(databaseType)) {
			commands.add("Please, create the database with required permissions");
		} else if ("hsqldb".equals(databaseType)) {
			// These types need no server-side setup, so again only a message line is returned.
			commands.add("No further actions required");
		} else if ("h2".equals(databaseType)) {
			commands.add("No further actions required");
		} else {
			// An unknown or null type still yields a one-line list rather than an exception,
			// unlike getHibernateDialect.
			commands.add("Please, check documentation");
		}

		return commands;
	}
}
