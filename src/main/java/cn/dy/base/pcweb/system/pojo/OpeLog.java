/*
 * Serializable holder of public fields, including start and end Dates and an int operation code;
 * it has no methods.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;
import java.util.Date;

public class OpeLog implements Serializable {
	public String  id;
	public String  merchant_id;
	public Date   start_time;
	public Date   end_time;
	public String  staff_id;
	public int operation_type;
}
