package cn.talbevo.platform.task;

/**
 * Entry point; startup order and scheduler launch live in TaskContainer.start().
 */
public class StandaloneQuartz
{
    public static void main(String[] args) throws Exception
    {
    	TaskContainer.start();
    }
    
    public static void shutdown(){
    	TaskContainer.shutdown();
    }
}
