/*
 * Example program of the JDBC driver, to run against the database server stand-in:
 *
 *     java -cp 'stubs/dbserver/target/lib/*' stubs/dbserver/src/test/java/stub/dbserver/Example.java <port>
 */
package stub.dbserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Example {

    public static void main(String[] args) throws SQLException {
        try (Connection con = DriverManager.getConnection("jdbc:sun:hadb:scott+tiger@127.0.0.1:" + args[0]);
                Statement st = con.createStatement()) {
            st.executeUpdate("create table fruit(id int primary key, name varchar(20), price decimal(6,2))");
            PreparedStatement ps = con.prepareStatement("insert into fruit values(?, ?, ?)");
            String[] names = {"apple", "pear", "plum"};
            for (int i = 0; i < names.length; i++) {
                ps.setInt(1, i + 1);
                ps.setString(2, names[i]);
                ps.setBigDecimal(3, new BigDecimal("0.45").add(BigDecimal.valueOf(i)));
                ps.executeUpdate();
            }
            ResultSet rs = st.executeQuery("select id, name, price from fruit order by id");
            while (rs.next())
                System.out.println(rs.getInt("id") + " " + rs.getString("name") + " " + rs.getBigDecimal("price"));
            st.executeUpdate("drop table fruit");
        }
    }
}
