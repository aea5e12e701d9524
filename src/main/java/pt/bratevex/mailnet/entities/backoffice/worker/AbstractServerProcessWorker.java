/*
 * Thread base that records the progress of a long server process in volatile fields, so another
 * thread can poll it through getResult. getResult builds a ServerProcessResult snapshot from those
 * fields. Subclasses report progress by setting total, current and the action description, then
 * mark the end with setProcessEnded or setProcessFailed.
 */
package pt.bratevex.mailnet.entities.backoffice.worker;

import java.util.Date;

import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.utils.common.IBeanAttributes;

public abstract class AbstractServerProcessWorker extends Thread {

	private volatile String actionDescription = null;
	private volatile Date conclusionDate = null;
	private volatile Integer current = 0;
	private volatile boolean ended = false;
	private volatile boolean failed = false;
	private IBeanAttributes previousBusinessInstance = null;
	private Date startDate = new Date();
	private volatile boolean started = true;
	private volatile Integer total = 1;

	/**
	 * State is reported by precedence: ended first, then failed, then started. Because started is
	 * true from construction, a fresh worker reports started.
	 */
	public ServerProcessResult getResult() {

		ServerProcessResult result = new ServerProcessResult();
		if (ended) {
			result.setHasEnded(true);
		} else if (failed) {
			result.setHasFailed(true);
		} else if (started) {
			result.setHasStarted(true);
		}

		result.setStartDate(startDate);
		result.setFinishDate(conclusionDate);

		result.setTotalCount(total);
		result.setCurrentCount(current);
		result.setCurrentActionDescription(actionDescription);

		return result;
	}

	/**
	 * Counts an item only when the instance differs by reference from the last one passed, so the
	 * sequence A, A, B raises current by two.
	 */
	public void incrementCurrent(IBeanAttributes businessInstance) {
		if (businessInstance != previousBusinessInstance) {
			current++;
		}
		previousBusinessInstance = businessInstance;
	}

	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}

	public void setCurrent(Integer current) {
		this.current = current;
	}

	/**
	 * Also stamps the finish date that getResult reports. setProcessFailed does the same.
	 */
	protected void setProcessEnded() {
		this.ended = true;
		this.conclusionDate = new Date();
	}

	protected void setProcessFailed() {
		this.failed = true;
		this.conclusionDate = new Date();
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

}
