package cn.talbevo.platform.task;

import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

public class TaskConfigTest {

	@Test
	public void startRefusedWithoutAppName() throws Exception {
		// APPNAME is not set in the test environment, and app.name is missing
		TestMongo.useProperties(new Properties());
		try {
			StandaloneQuartz.main(new String[0]);
			fail();
		} catch (TaskInitException e) {
			// the scheduler's threads are stopped, so the process can end
			TestMongo.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getName().startsWith("DefaultQuartzScheduler")));
		}
	}
}
