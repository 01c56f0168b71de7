/*
 * Tests member and member-address operations of MemberService through the running host. Each
 * instance draws a random open id, so every test works on a fresh member whose rows other tests
 * cannot see. Members are built by member() and addresses are added through addr(), which asserts
 * success. Results are checked both in the service answers and directly in the wx_member_info and
 * wx_member_addr rows.
 */
package cn.dy.base.pcweb.system;

import static org.junit.Assert.*;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.pcweb.system.pojo.MemberAddress;
import cn.dy.base.pcweb.system.pojo.MemberInfo;
import cn.dy.base.pcweb.system.service.MemberService;

public class MemberServiceTest extends HostTest {
	private final MemberService members = service(MemberService.class);
	private final String open = "open" + UUID.randomUUID().toString().substring(0, 8);

	private MemberInfo member(String name) {
		MemberInfo m = new MemberInfo();
		m.setOpen_id(open);
		m.setName(name);
		return m;
	}

	/**
	 * Returns the address id, which addMemberAddr fills into the object passed to it.
	 */
	private String addr(String address, int first) {
		MemberAddress a = new MemberAddress();
		a.setOpen_id(open);
		a.setAddress(address);
		a.setIs_first(first);
		assertEquals("0", members.addMemberAddr(a).getResponse_code());
		return a.getId();
	}

	private int first(String id) {
		return jdbc.queryForInt("select is_first from wx_member_addr where id=?", id);
	}

	@Test
	public void addMemberOncePerOpenId() {
		assertEquals("0", members.addMemberInfo(member("Ann")).getResponse_code());
		String card = jdbc.queryForObject("select card_no from wx_member_info where open_id=? and name='Ann'", String.class, open);
		assertNotNull(card);
		RepMessage again = members.addMemberInfo(member("Bob"));
		// A second add for the same open id still answers "0", but returns the existing member's
		// card_no and leaves the stored name as Ann.
		assertEquals("0", again.getResponse_code());
		assertEquals(card, ((MemberInfo) again.getContent().get("memberinfo")).getCard_no());
		assertEquals(1, jdbc.queryForInt("select count(*) from wx_member_info where open_id=? and name='Ann'", open));
	}

	@Test
	public void updateAndGetMember() {
		members.addMemberInfo(member("Ann"));
		MemberInfo m = member("Bob");
		m.setMobile_no("13800000000");
		m.setBirthday("2000-01-02");
		assertEquals("0", members.updateMemberInfo(m).getResponse_code());
		MemberInfo got = (MemberInfo) members.getMemberInfo(open).getContent().get("memberinfo");
		assertEquals("Bob", got.getName());
		assertEquals("13800000000", got.getMobile_no());
		assertNotNull(got.getCard_no());
		// An unknown open id gives a null memberinfo in the content, not an error code.
		assertNull(members.getMemberInfo("no" + open).getContent().get("memberinfo"));
	}

	@Test
	public void addAddressesKeepsOneDefault() {
		String a = addr("street 1", 1);
		String b = addr("street 2", 1);
		String c = addr("street 3", 0);
		// Adding b as default clears a's flag. Adding c with 0 leaves b as the only default.
		assertEquals(0, first(a));
		assertEquals(1, first(b));
		assertEquals(0, first(c));
		assertEquals(3, ((List<?>) members.getMemberAddr(open).getContent().get("list")).size());
	}

	@Test
	public void updateAddress() {
		String a = addr("street 1", 0);
		String b = addr("street 2", 1);
		MemberAddress u = new MemberAddress();
		u.setId(a);
		u.setOpen_id(open);
		u.setAddress("street 9");
		u.setIs_first(1);
		assertEquals("0", members.updateMemberAddr(u).getResponse_code());
		// Making a the default stores the new address and clears b's flag.
		assertEquals("street 9", jdbc.queryForObject("select address from wx_member_addr where id=? and is_first=1", String.class, a));
		assertEquals(0, first(b));
		u.setId("no" + a);
		// Updating an unknown id is refused, and a keeps its default flag.
		assertEquals("-1", members.updateMemberAddr(u).getResponse_code());
		assertEquals(1, first(a));
	}

	@Test
	public void deleteAddress() {
		String a = addr("street 1", 1);
		String b = addr("street 2", 0);
		assertEquals("0", members.deleteMemberAddr(a).getResponse_code());
		List<?> list = (List<?>) members.getMemberAddr(open).getContent().get("list");
		assertEquals(1, list.size());
		// After the default address a is deleted, only b is listed; whether b becomes default is
		// not checked.
		assertEquals(b, ((MemberAddress) list.get(0)).getId());
	}

	@Test
	public void remoteTestCallAnswered() {
		RepMessage answer = members.test(open);
		assertEquals("0", answer.getResponse_code());
		// The test call echoes the id it was given under the "id" key.
		assertEquals(open, answer.getContent().get("id"));
	}
}
