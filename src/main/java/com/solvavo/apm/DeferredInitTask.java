package com.solvavo.apm;

final class DeferredInitTask implements Runnable
{
	private MetricsBridge bridge = null;

	DeferredInitTask(MetricsBridge bridge)
	{
		this.bridge = bridge;
	}

	@Override
	public final void run()
	{
		/*
		 * Hand the newly created bridge to the dispatcher
		 */
		KonyAPMDispatcher.dispatch(14, new Object[] { bridge });
	}
}
