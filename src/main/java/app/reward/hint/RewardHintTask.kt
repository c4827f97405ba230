/*
 * A Runnable that, when run, shows the reward hint string as a toast.
 */
package app.reward.hint

import app.image.loader.ToastHelper
import com.photoeditor.creationphoto.R

object RewardHintTask :Runnable{
    override fun run(){
        ToastHelper.show(R.string.photo_scan_reward_hint_2)
    }

}
