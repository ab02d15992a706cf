/*
 * A name-value pair whose equality and hash use only the name, so a set or map of these pairs
 * keeps one entry per name. Pairs with a null name are never equal, not even to themselves.
 */
package com.dianping.widget.view;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GANameValuePair extends BasicNameValuePair {

	public GANameValuePair(String name, String value) {
		super(name, value);
	}

	@Override
	public int hashCode() {
		if (getName() == null)
			return super.hashCode();
		return getName().hashCode();
	}

	@Override
	public boolean equals(Object object) {
		boolean eq = false;
		if (object != null && object instanceof GANameValuePair) {
			GANameValuePair pair = (GANameValuePair) object;
			if (getName() != null && pair.getName() != null) {
				eq = getName().equals(pair.getName());
			}
		}
		return eq;
	}
	
	/**
	 * Gives a plain pair that compares by both name and value.
	 */
	public NameValuePair toNameValuePair() {
		return new BasicNameValuePair(getName(), getValue());
	}

}
