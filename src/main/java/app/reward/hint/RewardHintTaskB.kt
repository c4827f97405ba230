package app.reward.hint

import app.image.loader.ToastHelper
import com.photoeditor.creationphoto.R

/**
 * When run, shows the same hint string as RewardHintTaskA.
 */
object RewardHintTaskB :Runnable{
    override fun run(){
        ToastHelper.show(R.string.photo_scan_reward_hint_2)
    }

}
