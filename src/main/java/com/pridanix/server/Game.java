package com.pridanix.server;

import com.pridanix.server.world.World;

import fabrica.ge.Ge;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/** Game loop
 * 
 */
public class Game implements Runnable {
	private float autoSaveTime;
	private long interval;
	private volatile boolean paused;
	private volatile boolean running;
	private Thread thread;
	private float statsTime;
	/**
	 * This queue is thread-safe, so other threads can add work here to have it run on the game
	 * thread. It is drained only while the game is not paused.
	 */
	public Queue<Runnable> runQueue = new LinkedBlockingQueue<>();
	private final World world;
	
	public Game (World world) {
		this.world = world;
		// 16 ms sleep after each tick, so roughly 60 ticks a second, fewer when updates take time.
		this.setInterval(16);
    }
	
	public void setInterval (long ms) {
		interval = ms;
	}
	
	public void setPaused (boolean paused) {
		this.paused = paused;
		Ge.log.v("Game paused=" + paused);
	}
	
	public Thread start () {
		// Start game thread
		thread = new Thread(this, "GameThread");
		// Returns right away. The loop runs until stop() is called.
		running = true;
		thread.start();
		return thread;
	}
    
    public void stop () {
        // The loop finishes its current sleep, exits, and then does a final save, which is
        // waited for unless this runs on the game thread.
        running = false;
        if (thread != Thread.currentThread()) {
            try { thread.join(); } catch (InterruptedException e) { /* ignore */ }
        }
    }
	
	@Override
	public void run () {
		long time;
		long lastTime = System.nanoTime();
		float deltaTime;
		while (running) {
			// delta time in seconds
			time = System.nanoTime();
			// Nanoseconds to seconds, for example 16,000,000 ns gives 0.016.
			deltaTime = (time - lastTime) / 1e9f;
			// This is also updated while paused, so the first tick after resuming carries about
			// one second of delta.
			lastTime = time;
			
			// Paused... wake-up every 1 sec to check if unpaused
			if (paused) {
				world.updatePaused();
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) { /* ignore */ }
				continue;
			}
			
			// Push external updates
			while (!runQueue.isEmpty()) {
				// Queued tasks run before the world update, so their changes are seen in this
				// tick.
				Runnable task = runQueue.poll();
				task.run();
			}
			
			//
			// All game updates go here!
			//
			world.update(deltaTime);
			S.logic.update(deltaTime);

			// Auto-save
			if (S.autoSaveInterval > 0) {
				autoSaveTime += deltaTime;
				// The time is accumulated from delta seconds, for example an interval of 300 saves
				// after a little over 300 s of unpaused play.
				if (autoSaveTime > S.autoSaveInterval) {
					autoSaveTime = 0;
					world.save();
			    }
            }
            
            // Stats generation
            if (S.stats != null && S.statsInterval > 0) {
                statsTime += deltaTime;
                if (statsTime > S.statsInterval) {
                    statsTime = 0;
                    S.stats.generate();
                }
            }
			
			// Wait a bit
			try {
				Thread.sleep(interval);
			}
			catch (InterruptedException e) { /* ignore */ }
		}
		Ge.log.v("Game (server) stopped");
		// This final save runs on the game thread after the loop ends, not in stop().
		world.doSave();
	}
}
