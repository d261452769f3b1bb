/*
 * The block returned under the "page" key of the history queries. For example, 4 records at page
 * size 3 give a total of 4, 3 rows on page 1 and 1 row on page 2.
 */
package cn.talbevo.platform.task.quartz.vo;

/**
 * 分页信息，pageNo 从 1 开始，total 为符合条件的总数
 */
public class Pagination {

	private int pageNo;
	private int pageSize;
	private int total;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
