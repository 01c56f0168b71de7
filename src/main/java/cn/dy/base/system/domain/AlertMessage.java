/*
 * Holds one alert addressed to a staff member of a corp. It carries the text, a numeric type and a
 * delivery way each paired with a display name, the alert, expiry, next-alert and attent dates,
 * and a status string. The name fields have no setters of their own; setAlert_type and
 * setAlert_way fill them as a side effect, so a copy built field by field must go through those
 * two setters to carry the names.
 */
package cn.dy.base.system.domain;

import cn.dy.base.system.util.ConfigUtils;

import java.io.Serializable;
import java.util.Date;

public class AlertMessage implements Serializable{

	/**
	 * Fixed serial version; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -3051440672369733187L;
	
	private long id;
	private String title;
	private String content;
	private int alert_type;
	private String alert_type_name;
	private Date alert_time;
	private Date expiry_time;
	private Date next_alert_time;
	private int alert_way;
	private String alert_way_name;
	private Date attent_time;
	private long staff_id;
	private long corp_id;
	/**
	 * Status string; the values defined in this class for it are the ones in Status.
	 */
	private String sts;
	
	/**
	 * String constants for the sts field.
	 */
	public static final class Status{
		/**发送中*/
		public final static String SENDING = "SENDING";
		/**已接收*/
		public final static String RECEIVED = "RECEIVED";
		/**过期*/
		public final static String EXPIRED = "EXPIRED";
    }
	
	/**
	 * Allowed int codes for alert_way; setAlert_way maps exactly these two codes to display names.
	 */
	public static final class AlertWay{
		/**自动弹出*/
		public final static int POPUP = 1;
		/**图标闪烁*/
		public final static int FLICKER = 2;
    }
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getAlert_type() {
		return alert_type;
	}
	public void setAlert_type(int alert_type) {
		this.alert_type = alert_type;
		// The name is looked up through ConfigUtils each time the type is set, so it reflects the
		// configuration at that moment, not at read time.
		this.alert_type_name = ConfigUtils.getAlertTypeName(alert_type);
	}
	public String getAlert_type_name() {
		return alert_type_name;
	}
	public Date getAlert_time() {
		return alert_time;
	}
	public void setAlert_time(Date alert_time) {
		this.alert_time = alert_time;
	}
	public Date getExpiry_time() {
		return expiry_time;
	}
	public void setExpiry_time(Date expiry_time) {
		this.expiry_time = expiry_time;
	}
	public Date getNext_alert_time() {
		return next_alert_time;
	}
	public void setNext_alert_time(Date next_alert_time) {
		this.next_alert_time = next_alert_time;
	}
	public int getAlert_way() {
		return alert_way;
	}
	public void setAlert_way(int alert_way) {
		this.alert_way = alert_way;
		// Only codes 1 and 2 get a name; any other code leaves alert_way_name as it was, so
		// setAlert_way(1) followed by setAlert_way(3) keeps the popup label, and the name stays
		// null if no matching code was ever set.
		if (this.alert_way==AlertWay.POPUP) {
			this.alert_way_name = "自动弹出";
		}else if (this.alert_way==AlertWay.FLICKER) {
			this.alert_way_name = "图标闪烁";
		}
	}
	public String getAlert_way_name() {
		return alert_way_name;
	}
	public Date getAttent_time() {
		return attent_time;
	}
	public void setAttent_time(Date attent_time) {
		this.attent_time = attent_time;
	}
	public long getStaff_id() {
		return staff_id;
	}
	public void setStaff_id(long staff_id) {
		this.staff_id = staff_id;
	}
	public long getCorp_id() {
		return corp_id;
	}
	public void setCorp_id(long corp_id) {
		this.corp_id = corp_id;
	}
	
	public String getSts() {
		return sts;
	}
	public void setSts(String sts) {
		this.sts = sts;
	}
	
	@Override
	public String toString() {
		// The two derived name fields are not printed.
		return new StringBuilder()
				.append("AlertMessage [id=").append(id)
				.append(", title=").append(title)
				.append(", content=").append(content)
				.append(", alert_type=").append(alert_type)
				.append(", alert_time=").append(alert_time)
				.append(", expiry_time=").append(expiry_time)
				.append(", next_alert_time=").append(next_alert_time)
				.append(", alert_way=").append(alert_way)
				.append(", attent_time=").append(attent_time)
				.append(", staff_id=").append(staff_id)
				.append(", corp_id=").append(corp_id)
				.append(", sts=").append(sts)
				.append("]")
				.toString();
	}
	
	
}
