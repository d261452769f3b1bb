/*
 * Copies a MongoDB document onto a new object of a given class by reflection, key by key. The
 * class needs a no-argument constructor. Any failure, including a value whose type does not fit
 * its field, surfaces as a RuntimeException that wraps the cause.
 */
package cn.talbevo.platform.task.util;

import java.lang.reflect.Field;

import com.mongodb.DBObject;

public class ObjectDBObjectUtil {
	/**
	 * 按同名字段把 DBObject 的值放入新建的 clazz 对象（含父类字段）；没有对应字段的键（如 _id）和空值跳过
	 */
	public static <T> T convertToObject(Class<T> clazz, DBObject dbObject) {
		try {
			T obj = clazz.getDeclaredConstructor().newInstance();
			for (String key : dbObject.keySet()) {
				Object value = dbObject.get(key);
				Field field = getField(clazz, key);
				if (field != null && value != null) {
					field.setAccessible(true);
					field.set(obj, value);
				}
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException("Fail to convert DBObject to " + clazz.getName() + "! detail:" + e.getMessage(), e);
		}
	}

	private static Field getField(Class<?> clazz, String name) {
		// Searches from the class upward, so a subclass field wins over a superclass field with
		// the same name.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// 到父类中找
			}
		}
		return null;
	}
}
