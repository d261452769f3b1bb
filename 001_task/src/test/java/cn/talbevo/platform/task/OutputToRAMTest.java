/*
 * Starts the container with output.jobinfo.executor set to OutputToRAM and checks that job state
 * lives only in memory. The added job is found by id and by group and name, the run history query
 * returns null, and the Mongo job collection stays empty.
 */
package cn.talbevo.platform.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.talbevo.platform.task.db.DBUtil;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.quartz.data.OutputJobInfoExecutor;
import de.bwaldvogel.mongo.MongoServer;

public class OutputToRAMTest {

	private static MongoServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestMongo.start("cn.talbevo.platform.task.quartz.data.OutputToRAM");
		TaskContainer.start();
	}

	@AfterClass
	public static void stop() {
		TaskContainer.shutdown();
		server.shutdownNow();
	}

	@Test
	public void jobsAreKeptInMemory() throws Exception {
		JobEntity job = new JobEntity();
		job.setJobGroup("ram");
		job.setJobName("count");
		job.setCronExpression("* * * * * ?");
		job.setJobClass(TaskContainerTest.CountJob.class.getName());
		// addJob fills in the jobId on the entity passed to it, and the next line reads it back.
		SchedulerUtil.addJob(job);
		String jobId = job.getJobId();
		assertTrue(jobId, jobId.matches("[0-9a-f]{32}"));

		OutputJobInfoExecutor output = DataFactory.getOutputJobInfoExecutor();
		// Waits for the every-second job to fire once, which shows that runs update the in-memory
		// entry.
		TestMongo.waitFor(() -> output.getJob(jobId).getFinalFireTime() != null);
		assertEquals("count", output.getJob("ram", "count").getJobName());
		assertEquals(1, output.getJobs().size());
		// Returns null instead of a page, so callers of getJobExecutedHistory must handle null
		// with this executor.
		assertNull(output.getJobExecutedHistory(1, 10, null, null, null, null, null));
		// No job document reached Mongo.
		assertEquals(0, DBUtil.getColl("job").count());
	}
}
