/*
 * Prints the fixed version string 1.0.19 to standard output when run.
 */
package air.com.sincetimes.qqmarket.android.cn;

public class GetVersionCode {
	public static void main(String[] args) {
		System.out.println("1.0.19");
	}
}
