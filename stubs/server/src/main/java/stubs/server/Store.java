// Stand-in for the shop server, which can't be had: its in-memory records (members, devices that reported in, paid orders); public getters for tests.
package stubs.server;

import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {

	/** A shop member, as registered through the app or the web pages. */
	public static final class Member {
		public final String id, regDate = LocalDate.now().toString();
		public volatile String pw = "", name = "", email = "", mobile = "", snsSite = "", snsId = "", gcm = "", imei = "";
		Member(String id) { this.id = id; }
	}

	private final Map<String, Member> members = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final AtomicInteger guests = new AtomicInteger();
	/** Baskets and orders (Orders). */
	public final Orders.Book book = new Orders.Book();
	/** Notices and questions (Board). */
	public final Board.Desk board = new Board.Desk();
	/** Coupons by member (Coupons). */
	public final Coupons.Box coupons = new Coupons.Box();

	public Member member(String id) { return id == null ? null : members.get(id); }

	public Collection<Member> members() { return Collections.unmodifiableCollection(members.values()); }

	/** Adds a member; null when the id is taken. */
	synchronized Member addMember(String id) {
		if (members.containsKey(id)) return null;
		Member m = new Member(id);
		members.put(id, m);
		return m;
	}

	Member bySns(String site, String snsId) {
		for (Member m : members.values()) if (m.snsSite.equals(site) && m.snsId.equals(snsId)) return m;
		return null;
	}

	String newGuestId() { return "guest" + guests.incrementAndGet(); }

	/** What a device (by user_imei) last reported to the alarm registration. */
	public Map<String, String> device(String imei) { return devices.get(imei); }

	public Map<String, Map<String, String>> devices() { return Collections.unmodifiableMap(devices); }

	void putDevice(String imei, Map<String, String> fields) { devices.put(imei, Collections.unmodifiableMap(new LinkedHashMap<>(fields))); }

	/** Marks an order paid. Only a test's own call does this; no request can. */
	public void setPaid(String orderNo) { paid.add(orderNo); }

	public boolean isPaid(String orderNo) { return paid.contains(orderNo); }
}
