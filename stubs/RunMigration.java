// Stand-in for the database server's start of a migration program:
// java RunMigration <database file> <input file> [<output directory>]
import java.util.Arrays;

import matrix.db.Context;

public class RunMigration {
	public static void main(String[] args) throws Exception {
		Context context = new Context(args[0]);
		String[] programArgs = Arrays.copyOfRange(args, 1, args.length);
		System.exit(new emxConfigMigration_Query_Branching_mxJPO(context, programArgs).mxMain(context, programArgs));
	}
}
