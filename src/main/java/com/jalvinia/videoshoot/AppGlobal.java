/*
 * Holds three static animation model lists (text, image, frame) shared across the process; they
 * are null until some code assigns them.
 */
package com.jalvinia.videoshoot;

import java.util.ArrayList;

import sdk.media.PreVIewModel.FrameAnimationModel;
import sdk.media.PreVIewModel.ImageAnimationModel;
import sdk.media.PreVIewModel.TextAnimationModel;

public class AppGlobal {
    public static ArrayList<TextAnimationModel> textAnimationModels; //文字持续动画模型
    public static ArrayList<ImageAnimationModel> imageAnimationModels;//图片持续动画模型
    public static ArrayList<FrameAnimationModel> frameAnimationModels;//帧动画模型
}
