package cn.talbevo.platform.task;

import java.util.Properties;

import org.junit.Test;

import cn.talbevo.platform.task.config.TaskConfig;

public class TaskConfigTest {

	@Test(expected = TaskInitException.class)
	public void startRefusedWithoutAppName() throws Exception {
		// APPNAME is not set in the test environment, and app.name is missing
		TestMongo.useProperties(new Properties());
		TaskConfig.init();
	}
}
