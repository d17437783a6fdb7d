/*
 * An empty holder whose nested PageAdapter type has no members.
 */
package com.oemjiayin.recyclerView;

/**
 * 分页的模块列表；首页只用到它的适配器类型。
 */
public class PageRecyclerView {

	public static class PageAdapter {
	}
}
