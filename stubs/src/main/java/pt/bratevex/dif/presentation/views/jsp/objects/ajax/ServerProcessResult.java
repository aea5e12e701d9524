/* Stand-in for the host framework: the state of a background process, as clients poll it. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Date;

public class ServerProcessResult {

    private boolean hasStarted;
    private boolean hasEnded;
    private boolean hasFailed;
    private Integer totalCount;
    private Integer currentCount;
    private String currentActionDescription;
    private Date startDate;
    private Date finishDate;

    public boolean isHasStarted() {
        return hasStarted;
    }

    public void setHasStarted(boolean hasStarted) {
        this.hasStarted = hasStarted;
    }

    public boolean isHasEnded() {
        return hasEnded;
    }

    public void setHasEnded(boolean hasEnded) {
        this.hasEnded = hasEnded;
    }

    public boolean isHasFailed() {
        return hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(Integer currentCount) {
        this.currentCount = currentCount;
    }

    public String getCurrentActionDescription() {
        return currentActionDescription;
    }

    public void setCurrentActionDescription(String currentActionDescription) {
        this.currentActionDescription = currentActionDescription;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }
}
