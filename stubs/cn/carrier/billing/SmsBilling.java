// Stand-in for the carriers' SMS billing SDKs (China Mobile, China Unicom, China Telecom): no SMS
// is sent. Each carrier prints and records what it was asked to bill and answers unpaid, unless a
// test's own call sets it paid.
package cn.carrier.billing;

import java.util.ArrayList;
import java.util.List;

public class SmsBilling {
	public interface Listener {
		void onResult(boolean paid);
	}

	public static final SmsBilling CHINA_MOBILE = new SmsBilling("China Mobile");
	public static final SmsBilling CHINA_UNICOM = new SmsBilling("China Unicom");
	public static final SmsBilling CHINA_TELECOM = new SmsBilling("China Telecom");

	private final String name;
	/** Set only by a test. */
	public boolean paid;
	/** The products (a code or an index) it was asked to bill, in order. */
	public final List<String> billed = new ArrayList<String>();

	private SmsBilling(String name) {
		this.name = name;
	}

	public void pay(String product, Listener listener) {
		System.out.println(name + " asked to bill " + product);
		billed.add(product);
		listener.onResult(paid);
	}
}
