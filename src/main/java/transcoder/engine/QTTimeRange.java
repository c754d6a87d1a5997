/*
 * Holds a start and end time pair, both set only by the constructor.
 */
package transcoder.engine;

//时间范围
public class QTTimeRange {

    long startTime;
    long endTime;

    public QTTimeRange(long startTime,long endTime) {
        this. startTime = startTime;
        this. endTime = endTime;
    }
}
