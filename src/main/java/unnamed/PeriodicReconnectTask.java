package unnamed;

class PeriodicReconnectTask implements Runnable
{
	final SmackManager manager;
	
	PeriodicReconnectTask(SmackManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		// Starts a sync only while a connection exists and is flagged connected.
		if(manager.connection != null && manager.connected)
		{
			manager.startSyncTask();
		}
	}
}
