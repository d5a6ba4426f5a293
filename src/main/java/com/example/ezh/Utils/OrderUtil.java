/*
 * Sorts a list in place by the string form of one field read through reflection, ascending or
 * descending, and returns that same list.
 */
package com.example.ezh.Utils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderUtil {

	/**
	 * Compares the toString of the field declared on each element's own class, so "10" sorts
	 * before "9"; the list must be mutable. A missing or null field leaves a value null, and
	 * compareTo then throws NullPointerException out of the sort.
	 */
	public static <T> List orderList(List list,final String propertyName){

		Collections.sort(list,new Comparator<T>(){ 
			public int compare(T o1,T  o2){
			String value1=null;
			String value2=null;
			try{
			// 获取当前类的字段值
			Field field1=o1.getClass().getDeclaredField(propertyName);
			Field field2=o2.getClass().getDeclaredField(propertyName);
			boolean flag1=field1.isAccessible();
			boolean flag2=field2.isAccessible();
			field1.setAccessible(true);
			field2.setAccessible(true);
		    value1= field1.get(o1).toString();
			value2= field2.get(o2).toString();
			field1.setAccessible(flag1);
			field2.setAccessible(flag2);
			}
			catch(Exception e){ }
			return value1.compareTo(value2);
			}
			});
		return list;
	}
	
	
	/**
	 * Same comparison with the operands swapped, giving descending order; Collections.sort is
	 * stable, so equal strings keep their order.
	 */
	public static <T> List orderListDESC(List list,final String propertyName){

		Collections.sort(list,new Comparator<T>(){ 
			public int compare(T o1,T  o2){
			String value1=null;
			String value2=null;
			try{
			// 获取当前类的字段值
			Field field1=o1.getClass().getDeclaredField(propertyName);
			Field field2=o2.getClass().getDeclaredField(propertyName);
			boolean flag1=field1.isAccessible();
			boolean flag2=field2.isAccessible();
			field1.setAccessible(true);
			field2.setAccessible(true);
		    value1= field1.get(o1).toString();
			value2= field2.get(o2).toString();
			field1.setAccessible(flag1);
			field2.setAccessible(flag2);
			}
			catch(Exception e){ }
			return value2.compareTo(value1);
			}
			});
		return list;
	}
}
