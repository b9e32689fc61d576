package zallaVel;

/**
 * Pauses and resumes a running status heartbeat without stopping it. MetroMainAct pauses the
 * heartbeat in onStop and resumes it in onResume, so it polls only while the home screen is seen.
 */
public interface HeartbeatController {
	void pause();
	void resume();
}
