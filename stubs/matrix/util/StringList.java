// Stand-in for the database server's Java API: a list of strings.
package matrix.util;

public class StringList extends java.util.ArrayList<String> {
}
