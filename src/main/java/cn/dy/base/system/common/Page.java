/*
 * Generic holder for one page of records plus the total count across all pages, as
 * queryOperationLog in OperationControl fills it.
 */
package cn.dy.base.system.common;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果
 */
public class Page<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 总记录数 */
	private long total_count;

	/** 当前页记录 */
	private List<T> records;

	public long getTotal_count() {
		return total_count;
	}

	public void setTotal_count(long total_count) {
		this.total_count = total_count;
	}

	public List<T> getRecords() {
		return records;
	}

	public void setRecords(List<T> records) {
		this.records = records;
	}
}
