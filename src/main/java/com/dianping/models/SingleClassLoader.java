/*
 * A class loader that returns one fixed class for its exact Class.getName() name and passes every
 * other name to the inherited ClassLoader.loadClass.
 */
package com.dianping.models;

import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

public class SingleClassLoader extends ClassLoader implements Serializable {
	private final Class cl;
	private final String className;

	static{
		PaladinResources.record("b4318b4321b9efa1a5d87a82204567c5");
	}
	public SingleClassLoader(Class cl){
		this.cl=cl;
		this.className=cl.getName();
	}

	@Override
	public Class<?> loadClass(String s) throws ClassNotFoundException {
		if(className.equals(s)){
			return cl;
		}

		return super.loadClass(s);
	}
}
