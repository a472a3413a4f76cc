package com.ixravan.installer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Checks that every supported database type has a dialect and a resource folder, that type names
 * are matched with case, and which SQL setup commands are produced.
 */
public class DatabaseUtilsTest {

    @Test
    public void everySupportedDatabaseHasDialectAndResource() throws IOException {
        // Each type must also have a /db/<type> resource folder on the classpath.
        for (final Object type : DatabaseUtils.getSupportedDatabases()) {
            assertTrue(DatabaseUtils.isSupportedDatabase((String) type));
            assertNotNull(DatabaseUtils.getHibernateDialect((String) type));
            assertNotNull((String) type, getClass().getResource("/db/" + type));
        }

        assertEquals("org.hibernate.dialect.MySQL5InnoDBDialect", DatabaseUtils.getHibernateDialect("mariadb"));
        // "MySQL" with capitals is not supported, so the match is case-sensitive.
        assertFalse(DatabaseUtils.isSupportedDatabase("MySQL"));
    }

    @Test(expected = IOException.class)
    public void unknownDatabaseHasNoDialect() throws IOException {
        DatabaseUtils.getHibernateDialect("MySQL");
    }

    @Test
    public void setupCommandsCreateTheUserBeforeUsingIt() {
        // For MySQL on localhost, the user is written unquoted as user@localhost.
        assertEquals(Arrays.asList(
                "CREATE DATABASE okmdb DEFAULT CHARACTER SET utf8 DEFAULT COLLATE utf8_bin;",
                "CREATE USER ixravan@localhost IDENTIFIED BY 'pw';",
                "GRANT ALL ON okmdb.* TO ixravan@localhost WITH GRANT OPTION;"),
                DatabaseUtils.getSetupCommands("mysql", "localhost", "okmdb", "ixravan", "pw"));
        // For a remote host, the grant goes to the quoted user at '%', so connections from any
        // host are allowed.
        assertEquals("GRANT ALL ON okmdb.* TO 'ixravan'@'%' WITH GRANT OPTION;",
                DatabaseUtils.getSetupCommands("mariadb", "db.example", "okmdb", "ixravan", "pw").get(2));
        // For PostgreSQL, the user is created before the database that names it as owner.
        assertEquals(Arrays.asList(
                "CREATE USER ixravan WITH PASSWORD 'pw';",
                "CREATE DATABASE okmdb WITH OWNER ixravan ENCODING 'UTF8';"),
                DatabaseUtils.getSetupCommands("postgresql", "localhost", "okmdb", "ixravan", "pw"));
    }
}
