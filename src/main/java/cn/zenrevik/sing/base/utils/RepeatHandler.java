package cn.zenrevik.sing.base.utils;

import android.os.Handler;
import android.os.Message;

public class RepeatHandler extends Handler{
	private Runnable task;
	/**
	 * Delay in milliseconds between runs.
	 */
	public int interval = 100;
	public boolean running;
	
	/** 
	 * 运行中时执行任务，并在间隔后再次发送消息
	 */  
    @Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		// The task runs and reschedules only while running is set. After stopRepeating, a message
		// that is still pending does nothing.
		if(running) {
			task.run();
			sendEmptyMessageDelayed(0,interval);
		}
	}
	/**
	 * 重复调用方法
	 */
	public void startRepeating(Runnable runnable) {
		this.task = runnable;
    	running = true;
    	// A message still pending from before a stop is dropped, so only one chain repeats.
    	removeMessages(0);
    	sendEmptyMessage(0);
    }
    /**
     * 终止重复调用。
     */
	public void stopRepeating() {
    	running = false;
    	removeCallbacks(task);
    }	
}
