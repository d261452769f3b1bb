/*
 * Marks a class for startup initialization and, inside it, the method TaskContainer calls.
 */
package cn.talbevo.platform.task.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Init {
	
}
