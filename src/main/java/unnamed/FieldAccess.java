package unnamed;

import java.lang.reflect.Field;

public class FieldAccess {

	/**
	 * 访问成员变量值
	 * @param clz 返回成员变量值的类型
	 * @param cls 类
	 * @param fieldName 成员变量的名称,如"mCount"
	 * @param obj 实例
	 * @param access 是否修改权限
	 */
	public static <T> T getFieldValue(Class<T> clz, Class<?> cls, String fieldName, Object obj, boolean access) {
		Object value = null;
		try {
			Field field = cls.getDeclaredField(fieldName);
			if (access) {
				field.setAccessible(true);
			}
			value = field.get(obj);
		} catch (SecurityException e) {
			EmojiLogger.logException(e);
		} catch (NoSuchFieldException e) {
			EmojiLogger.logException(e);
		} catch (IllegalArgumentException e) {
			EmojiLogger.logException(e);
		} catch (IllegalAccessException e) {
			EmojiLogger.logException(e);
		} catch (Throwable e) {
			EmojiLogger.logException(e);
		}
		return (T) value;
	}
}
