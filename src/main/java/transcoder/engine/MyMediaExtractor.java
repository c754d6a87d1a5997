/*
 * Wraps a MediaExtractor that reads an ordered list of input Uris one at a time.
 * setDataSourceFiles only stores the list. Each nextFile call releases the previous extractor,
 * opens the input at fileIndex and selects its video and audio tracks. It then records the input's
 * size and rotation, pushes them to an attached OutputSurface, rebuilds any attached decoders for
 * the new formats and advances fileIndex. The decoders, surface and end flags are public fields
 * shared with the code that pulls samples, and the sample methods forward to whichever extractor
 * is open.
 */
package transcoder.engine;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MyMediaExtractor {
    private MediaExtractor mediaExtractor;
    private ArrayList<Uri> fileUris;
    private Context contex;
    public  MyMediaCodec mVideoDecoder;
    public  MyMediaCodec mAudioDecoder;
    public  OutputSurface outputSurface;
    public int mVideoTrackIndex;
    public  int mAudioTrackIndex;
    public int fileIndex = 0;
    public boolean isVideoEnd;
    public boolean isAudioEnd;
    public int currentInputVideoRotation;
    public int currentInputVideoWidth;
    public int currentInputVideoHeight;
    public long  lastFileVideoMaxPts;
    public long lastFileAudioMaxPts;
    /**
     * Set by MediaTranscoderEngine from the preset's time range before reading starts.
     */
    public QTTimeRange timeRange;
    public int getSampleFlags(){
        return mediaExtractor.getSampleFlags();
    }

    public int readSampleData(ByteBuffer byteBuf, int offset){
        return mediaExtractor.readSampleData(byteBuf,offset);
    }

    public MediaFormat getTrackFormat(int index){
        return mediaExtractor.getTrackFormat(index);
    }
    public void release(){
        mediaExtractor.release();
    }
    /**
     * Only stores the inputs; nothing is opened until nextFile is called.
     */
    public void setDataSourceFiles(Context context,ArrayList<Uri> uris){
        this.contex = context;
        this.fileUris = uris;
    }

    public void seekTo(long timeUs, int mode){
        mediaExtractor.seekTo(timeUs,mode);
    }

    /**
     * 初始化下一个文件的相关信息
     */
    public void nextFile(){
        try {
            // The previous input's extractor is released before the next one is opened.
            if(mediaExtractor!=null){
                mediaExtractor.release();
            }
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(contex, fileUris.get(fileIndex),null);
            int trackCount = mediaExtractor.getTrackCount();
            MediaFormat audioInputFormat = null;
            MediaFormat videoInputFormat = null;
            for (int index = 0;index<trackCount;index++){
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(index);
                // Every video or audio track is selected; when an input has several of one kind,
                // the recorded index and format are those of the last one.
                if(mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")){
                    mediaExtractor.selectTrack(index);
                    videoInputFormat = mediaFormat;
                    mVideoTrackIndex = index;
                }else if(mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")){
                    mediaExtractor.selectTrack(index);
                    audioInputFormat = mediaFormat;
                    mAudioTrackIndex = index;
                }
            }

            //索引视频的宽和高
            currentInputVideoWidth = videoInputFormat.getInteger(MediaFormat.KEY_WIDTH);
            currentInputVideoHeight = videoInputFormat.getInteger(MediaFormat.KEY_HEIGHT);

            //获取视频信息(如果需要视频旋转和视频翻转,这个拍摄旋转角度和翻转角度必须传递到OUTSURFACE)
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this.contex,fileUris.get(fileIndex));
            final String rotationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing or non-numeric rotation throws NumberFormatException, which the
            // IOException handler below does not catch.
            currentInputVideoRotation = Integer.parseInt(rotationString);
            //设置输出的旋转和绘制大小
            if(outputSurface!=null){
                outputSurface.setCurrentInputVideoRotation(currentInputVideoRotation);
                outputSurface.setCurrentInputVideoHeight(currentInputVideoHeight);
                outputSurface.setCurrentInputVideoWidth(currentInputVideoWidth);
            }
            //reset decoder's inputFormat
            if(mVideoDecoder!=null){
                // rotation-degrees is set to 0 when present, so the decoder's format carries no
                // rotation; the rotation reaches drawing through outputSurface instead.
                if(videoInputFormat.containsKey("rotation-degrees")){
                    videoInputFormat.setInteger("rotation-degrees",0);
                }
                mVideoDecoder.setmFormat(videoInputFormat);
                mVideoDecoder.reset();
                Log.e("recreate deocder:" ,"videoDecoder");
            }
            if(mAudioDecoder!=null){
                // reset recreates the audio decoder for this input's audio format and MIME type.
                mAudioDecoder.setmFormat(audioInputFormat);
                mAudioDecoder.reset();
                Log.e("recreate deocder:" ,"audioDecoder");
            }
            isAudioEnd = false;
            isVideoEnd = false;
            // Advanced only after success, so the error message below names the index that failed
            // to open.
            fileIndex++;
        }catch (IOException e){
            Log.e("MyMediaExtractor", "nextFile failed to open input " + fileIndex, e);
            throw new IllegalStateException("nextFile failed to open input " + fileIndex, e);
        }
    }
    public boolean isLastFile(){
        // True once nextFile has opened every input: with three Uris it becomes true after the
        // third call, meaning the open file is the last one.
        return fileUris.size()<=fileIndex;
    }

    public void selectTrack(int index){
        mediaExtractor.selectTrack(index);
    }

    public long getSampleTime(){
        return mediaExtractor.getSampleTime();
    }

    public boolean advance(){
        return mediaExtractor.advance();
    }

    public int getTrackCount(){
        return mediaExtractor.getTrackCount();
    }

    public int getSampleTrackIndex(){
        return mediaExtractor.getSampleTrackIndex();
    }

}
