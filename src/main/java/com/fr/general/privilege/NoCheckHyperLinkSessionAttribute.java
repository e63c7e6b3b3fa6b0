/*
 * Keeps the times at which a user recorded a report path under an operation name, and answers
 * whether a path, or a (user, path, operation) triple, has been recorded. putHyperLinkInfo fills a
 * two-level map: the outer key joins user and path, and the inner map goes from operation name to
 * a millisecond timestamp. isOneOfTheHyperlinks scans the outer keys for a path regardless of
 * user. checkAlive looks up the stored time. All three are synchronized on the instance, and the
 * map is created lazily on the first valid put.
 */
package com.fr.general.privilege;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NoCheckHyperLinkSessionAttribute {

	//key: 用户名和hyperlink，value: 操作名到记录时间的映射
	private Map<CompareUserNameAndHyperlink, Map<String, Long>> reportletMap = null;
	
	/**
	 * Stored in place of a null operation so that null has a real key; a caller passing the
	 * literal "NULL" shares that same slot.
	 */
	private static final String OP_NULL = "NULL";

	public NoCheckHyperLinkSessionAttribute(String frUserName, String reportlet,
			String op) {
		// The constructor records its first entry at once; a blank user or path leaves the map
		// null.
		putHyperLinkInfo(frUserName, reportlet, op);
	}

	public synchronized void putHyperLinkInfo(String frUserName, String reportlet,
			String op) {
		// A blank user or path stores nothing, and checkAlive returns -1 for the same inputs, so
		// such pairs never match.
		if (StringUtils.isBlank(frUserName) || StringUtils.isBlank(reportlet)) {
			return;
		}
		if (reportletMap == null) {
			reportletMap = new HashMap<CompareUserNameAndHyperlink, Map<String,Long>>();
		}
		// The reportlet is stored in its pathJoin("/", ...) form. Lookups in isOneOfTheHyperlinks
		// and checkAlive put the path asked for in the same form.
		CompareUserNameAndHyperlink cun = new CompareUserNameAndHyperlink(frUserName, StableUtils.pathJoin("/", reportlet));
		
		if (op == null) {
			op = OP_NULL;
		}
		
		Map<String, Long> opMap;
		if ((opMap = reportletMap.get(cun)) == null) {
			opMap = new HashMap<String, Long>(4);
			reportletMap.put(cun, opMap);
		}
		// A repeated put for the same user, path and operation overwrites the entry, so only the
		// latest time is kept.
		opMap.put(op, System.currentTimeMillis());
		
	}
	

	/**
	 * 是否有记录的超链接指向该报表
	 * @param reportlet 报表路径
	 * @return 包含返回true, 不包含返回false
	 */
	public synchronized boolean isOneOfTheHyperlinks(String reportlet) {
		
		if (reportletMap != null) {
			for (Iterator<CompareUserNameAndHyperlink> it = reportletMap.keySet().iterator(); it.hasNext();) {
				CompareUserNameAndHyperlink cu = it.next();
				// Only the path is compared and the key's username is ignored, so any user's
				// record for this path answers true; the scan is linear in the number of keys.
				if (ComparatorUtils.equals(cu.reportlet, StableUtils.pathJoin("/", reportlet))) {
					return true;
				}
			}
		} 
		return false;		
	}
	
	/**
	 * 返回操作的时间
	 * @param username 用户名
	 * @param op 操作
	 * @param reportlet 报表路径
	 * @return 时间，没有记录时返回-1
	 */
	public synchronized long checkAlive(String username, String op, String reportlet) {
		
		if (reportletMap != null) {
			// Blank arguments give -1 without a lookup; a map that was never created also ends in
			// -1 below.
			if (StringUtils.isBlank(username) || StringUtils.isBlank(reportlet)) {
				return -1;
			}
			Map<String, Long> opMap = reportletMap.get(new CompareUserNameAndHyperlink(username, StableUtils.pathJoin("/", reportlet))); 
			if (opMap != null) {
				if (op == null) {
					op = OP_NULL;
				}
				Long time = opMap.get(op);
				if (time != null) {
					return time.longValue();
				}
			}
		}
		return -1;
		
	}
		
	/**
	 * 用户名与超链接的组合键
	 */
	private static class CompareUserNameAndHyperlink {
		
		private String username;
		private String reportlet;
		
		public CompareUserNameAndHyperlink(String username, String reportlet) {
			this.username = username; 
			this.reportlet = reportlet;
		}

		/**
		 * Uses the usual 31-multiplier combination of both fields, which equals also compares. For
		 * example, with both fields null the result is 31*(31*1+0)+0 = 961.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((reportlet == null) ? 0 : reportlet.hashCode());
			result = prime * result
					+ ((username == null) ? 0 : username.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality compares username and path through ComparatorUtils.equals, matching the
			// fields hashed above.
			if (obj == null) {
				return false;
			}
			CompareUserNameAndHyperlink other = (CompareUserNameAndHyperlink) obj;
			return ComparatorUtils.equals(username, other.username)
					&& ComparatorUtils.equals(reportlet, other.reportlet);
		}
		
	}
	
	
}
