/*
 * Pairs a MainBean with the name of the table it was read from; both are plain properties.
 */
package com.example.doupo.info;

/**
 * 搜索结果的一条：商品和它所在的表
 */
public class SearchContentInfo {

	private MainBean mainBean;
	private String tableName;

	public MainBean getMainBean() {
		return mainBean;
	}

	public void setMainBean(MainBean mainBean) {
		this.mainBean = mainBean;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
