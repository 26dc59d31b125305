/*
 * Plays short notification sounds through a SoundPool held by one shared SoundManager from
 * getInstance. initSoundPool builds the pool and loads four raw sounds into soundIDs in a fixed
 * order. The public playSong maps a raw resource id to a Sound, building the pool first if there
 * is none. The private playSong looks up the loaded id by index and posts playback to the main
 * thread through AsyncAction.runInMainThread. release frees the pool and clears the ids, so the
 * next public playSong builds the pool again.
 */
package ru.meltavan.customerclient.common

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build

import ru.meltavan.customer.R
import ru.meltavan.customerclient.classes.App
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction

class SoundManager(val context: Context) {
    private  var soundPool: SoundPool? =null
    // Loaded sound ids in order: registered, cancel, driver wait, default
    private  var soundIDs:ArrayList<Int> = arrayListOf()


    fun initSoundPool(){
        // API 23 and above use the builder with notification attributes and at most five streams;
        // older versions use the plain constructor with four notification streams.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()


           soundPool = SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(5).build()
        } else {
            soundPool = SoundPool(4, AudioManager.STREAM_NOTIFICATION,  100);
        }
        soundPool?.let {
            // The indexes used in the private playSong depend on this order; release empties the
            // list, so a new pool loads the sounds again.
            if (soundIDs.isEmpty()){
                soundIDs.add(it.load(context,R.raw.registered_order,1))
                soundIDs.add(it.load(context,R.raw.cancel_order,1))
                soundIDs.add(it.load(context,R.raw.driver_wait_customer,1))
                soundIDs.add(it.load(context,R.raw.default_sound,1))
            }
        }

    }

    enum class Sound{
        OrderDriverWait,
        OrderCancelByCustomer,
        OrderRegistered,
        Default

    }

    /**
     * Each sound plays once at full volume on both channels at normal rate (loop 0, rate 1); any
     * exception is caught and logged, not thrown.
     */
    private fun playSong(sound: Sound){
        LogUtil.log(1,"Sound: ${sound.name}")
        AsyncAction.runInMainThread(Runnable {
            try{
                when(sound){
                    Sound.OrderDriverWait->{

                        soundPool?.play(soundIDs[2],1F,1F,1,0,1F)
                    }
                    Sound.OrderCancelByCustomer->{

                        soundPool?.play(soundIDs[1],1F,1F,1,0,1F)
                    }
                    Sound.OrderRegistered->{

                        soundPool?.play(soundIDs[0],1F,1F,1,0,1F)
                    }

                    Sound.Default->{

                        soundPool?.play(soundIDs[3],1F,1F,1,0,1F)
                    }

                }
            }catch (e:Exception){
                LogUtil.log(e)
            }

        },200)


    }

    fun playSong( soundId: Int, lang:String){
        if(soundPool==null) initSoundPool()
        // Sound plays only when App.isMyTaxi is true or lang is "ru" in any letter case; otherwise
        // nothing plays, though the pool has already been built. An unknown resource id plays the
        // default sound.
        if (App.isMyTaxi || lang.equals("ru",true))
            when(soundId){
                R.raw.registered_order->{
                    playSong(Sound.OrderRegistered)
                }
                R.raw.cancel_order->{
                    playSong(Sound.OrderCancelByCustomer)
                }
                R.raw.driver_wait_customer->{
                    playSong(Sound.OrderDriverWait)
                }
                else->{
                    playSong(Sound.Default)
                }
            }
    }

    fun release(){
        soundPool?.release()
        // The next playSong makes a new pool and loads the sounds into it again.
        soundPool = null
        soundIDs.clear()
    }


    companion object{
        private var instance: SoundManager?=null

        fun getInstance(context: Context): SoundManager {
            // Only the first caller's context is kept; contexts passed in later calls are ignored.
            if (instance==null) instance= SoundManager(context)
            return instance!!
        }
    }



}
