/*
 * Plays 16-bit mono PCM wave data through one AudioTrackPlayer per integer track id, kept in a
 * SparseArray. A single instance is created lazily and handed to the native layer through
 * NativeInterface.InitAudio. Each player owns a looper thread: writes are queued to it and played
 * there, while pause, resume, stop and volume act on the track from the calling thread. The player
 * map exists only after initAudioTrack. Until then the track, setVolume and setMute methods return
 * false or do nothing.
 */
package biz.garvoza.navi;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.common.LooperThread;

public class NaviAudioHelper {
	private boolean mute = false;
	private float volume = 1.0f;
	private SparseArray<AudioTrackPlayer> audioPlayers;
	private static volatile NaviAudioHelper sInstance = null;
	/**
	 * Static, so a callback set through any instance is the one every player reports to.
	 */
	private static AudioPlayCallback sAudioPlayCallback = null;


	public static final int MAX_RG_VOLUME = 100;

	public NaviAudioHelper(Context context) {
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * NaviAudioHelper Instance 생성
	 * @param context    
	 * 
	 * @return NaviAudioHelper Instance
	 *
	 */
	public static NaviAudioHelper CreateInstance(Context context) {
		// Double-checked locking on the volatile field creates the instance and registers it with
		// native audio exactly once. Later calls return the existing instance and ignore their
		// context.
		if (sInstance == null) {
			synchronized (NaviAudioHelper.class) {
				if (sInstance == null) {
					sInstance = new NaviAudioHelper(context);
					
					NativeInterface.InitAudio(sInstance);
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * NaviAudioHelper Instance 획득
	 * @param context    
	 * 
	 * @return NaviAudioHelper Instance
	 *
	 */
	public static NaviAudioHelper GetInstance(Context context) {
		CreateInstance(context);
		
		return sInstance;
	}
	
	/**
	 * NaviAudioHelper Instance 해제
	 * 
	 *
	 */
	public static void RemoveInstanace() {
		synchronized (NaviAudioHelper.class) {
			if (sInstance!=null) {
				NativeInterface.DestroyAudio();
				sInstance = null;
			}
		}
	}
	
	private boolean initAudioTrack() {
		audioPlayers = new SparseArray<AudioTrackPlayer>();
		return true;
	}
	

	private static class AudioTrackPlayer {
		private static final int _sampleRate = 22050;
		/**
		 * At least 4096 bytes, or the platform minimum if that is larger. At 22050 Hz mono 16-bit,
		 * 4096 bytes is 2048 samples, about 93 ms of sound.
		 */
		private static final int bufferSize = Math.max(4096, AudioTrack.getMinBufferSize(_sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));

		private LooperThread thread;
		volatile private AudioTrack audioTrack;
		volatile private  boolean stopRequested = false;

		public AudioTrackPlayer() {
			thread = new LooperThread();
			thread.start();
			postTask(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				}
			});
		}

		/**
		 * Spins until the looper thread has a Handler, so a task is not lost while the thread is
		 * still starting. Once release has set thread to null, the task is dropped.
		 */
		private void postTask(Runnable newTask) {
			if (thread != null) {
				boolean notInserted = true;
				while (notInserted) {
					if (thread.getHandler() != null) {
						thread.put(newTask);
						notInserted = false;
					}
				}
			}
		}

		public void setVolume2(float volume) {
			if (audioTrack != null) {
				audioTrack.setStereoVolume(volume, volume);
			}
		}

		public void release() {
			if (thread != null) {
				boolean notExit = true;
				// stopRequested is set first so that a running write loop breaks out. join is
				// retried until it succeeds, so the track is released only after its playing task
				// has finished.
				stopRequested = true;
				thread.exitLoop();

				while (notExit) {
					try {
						thread.join();
						notExit = false;
					} catch (Exception e) {
					}
				}
				thread = null;
			}
			
			if (audioTrack != null) {
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
				audioTrack.release();
			}
		}


		public void resume() {
			if (audioTrack != null) {
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
					audioTrack.play();
				}
			}
		}

		/**
		 * Only marks the request, and only while the track is playing. The write loop on the
		 * player thread does the pause and flush, then clears the flag.
		 */
		public void requestStop() {
			if (audioTrack != null) {
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					if (stopRequested == false) {
						stopRequested = true;
					}
				}
			}
		}

		public boolean isPlaying2() {
			if (audioTrack != null) {
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					return true;
				}
			}
			return false;
		}

		public void pause() {
			if (audioTrack != null) {
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					audioTrack.pause();
				}
			}
		}

		public void writeAudio(final byte[] chunk, final float volume) {
			postTask(new Runnable() {
				@Override
				public void run() {
					// The track is created on the first write with that write's volume. Later
					// volume changes reach it only through setVolume2.
					if (audioTrack == null) {
						audioTrack = createAudioTrack(volume);
					}

					if (audioTrack != null) {
						audioTrack.play();
						int remaining = chunk.length;
						int offset = 44;		// to skip waveform header
						while (offset < remaining) {
							if (stopRequested) {
								audioTrack.pause();
								audioTrack.flush();
								stopRequested = false;
								break;
							}
							byte[] toCopy = null;
							// Data goes out in bufferSize pieces, and the last, shorter piece is
							// zero-padded and written whole. For 10044 bytes and a 4096 buffer, if
							// each write is accepted in full, offsets go 44, 4140, 8236. The last
							// write holds 1808 data bytes plus padding and ends the loop.
							if ((remaining - offset) / bufferSize > 0) {
								toCopy = copyChunk(chunk, offset, bufferSize);
							} else {
								toCopy = copyChunk(chunk, offset, remaining - offset);
							}
							int retLen = audioTrack.write(toCopy, 0, bufferSize);
							if (retLen > 0) {
								offset += retLen;
							} else if (retLen == 0) {
								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
								}
								continue;
							} else {
								audioTrack.flush();
								break;
							}
						}
						// Reached after the data ends, after a stop request, or after a write
						// error, so status 1 is reported in all three cases.
						audioTrack.stop();
						if (sAudioPlayCallback != null) {
							sAudioPlayCallback.updateSoundStatus(1);
						}
					}
				}
			});
		}

		private static AudioTrack createAudioTrack(float volume) {
			AudioTrack audioTrack;

			// One build kind plays on the ring stream; every other build kind uses the music
			// stream.
			if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
				audioTrack = new AudioTrack(AudioManager.STREAM_RING, _sampleRate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			} else {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, _sampleRate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			}

			audioTrack.setStereoVolume(volume, volume);
			return audioTrack;
		}

		/**
		 * Always returns an array of bufferSize bytes, so length must not exceed bufferSize.
		 */
		private static byte[] copyChunk(byte[] chunk, int offset, int length) {
			byte[] copy = new byte[bufferSize];
			System.arraycopy(chunk, offset, copy, 0, length);
			return copy;
		}
	}

	/**
	 * AudioTrack destroy
	 *
	 */
	public void quitAudioTrack() {
		
		// Releases every player, each of which joins its own thread, and then empties the map. The
		// map stays non-null, so a later write creates fresh players.
		if (audioPlayers != null) {
			int count = audioPlayers.size();
			for (int ii = 0; ii < count; ii++) {
		        AudioTrackPlayer player = audioPlayers.valueAt(ii);
		        
		        if (player != null) {
		        	player.release();
		        }
			}
			audioPlayers.clear();
		}
	}

	/**
	 * AudioTrack Pause
	 * @param trackId		AudioTrack ID     
	 * @return pause 성공 유무
	 *
	 */
	private boolean pauseAudioTrack(int trackId) {

		// Returns true whenever the map exists, even if no player has this id. resumeAudioTrack
		// and stopAudioTrack behave the same way.
		if (audioPlayers != null) {
	        AudioTrackPlayer player = audioPlayers.get(trackId);
			if (player != null) {
				player.pause();
			}
			return true;
		}
		
		return false;
		
	}

	/**
	 * AudioTrack Resume
	 * @param trackId		AudioTrack ID     
	 * @return AudioTrack Resume
	 *
	 */
	private boolean resumeAudioTrack(int trackId) {
		
		if (audioPlayers != null) {
	        AudioTrackPlayer player = audioPlayers.get(trackId);
			if (player != null) {
				player.resume();
			}
			return true;
		}
		
		return false;
	}

	/**
	 * AudioTrack Stop
	 * @param trackId		AudioTrack ID     
	 * @return AudioTrack Stop
	 *
	 */
	private boolean stopAudioTrack(int trackId) {
		
		if (audioPlayers != null) {
	        AudioTrackPlayer player = audioPlayers.get(trackId);
			if (player != null) {
				player.requestStop();
			}
			return true;
		}
		
		return false;
	}

	/**
	 * AudioTrack Start
	 * @param wavData		wavData에 오디오 데이터 넣음
	 * @param trackId		AudioTrack ID     
	 * @return 성공 유무
	 *
	 */
	private boolean writeAudioBuffer(byte[] wavData, int trackId) {

		// A player and its thread are created on the first write for a track id and reused after
		// that.
		if (audioPlayers != null && wavData != null) {
	        AudioTrackPlayer player = audioPlayers.get(trackId);
			if (player == null) {
				player = new AudioTrackPlayer();
	            audioPlayers.put(trackId, player);
			}
			// When muted, nothing is queued, but the callback still gets the data, and status 0
			// is followed at once by status 1. The 22050 passed here must match _sampleRate.
			if (mute == false)
				player.writeAudio(wavData, volume);
			if(sAudioPlayCallback != null) {
				sAudioPlayCallback.onAudioPlaying(trackId, 22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, wavData);
				sAudioPlayCallback.updateSoundStatus(0);
				if (mute)
					sAudioPlayCallback.updateSoundStatus(1);
			}
			return true;
		}
		
		
		
		return false;
	}

	private boolean isPlaying(int trackId) {
		if (audioPlayers != null) {
	        AudioTrackPlayer player = audioPlayers.get(trackId);
			if (player != null) {
				return player.isPlaying2();
			}
		}
		
		return false;
	}

	public int getVolume() {
		return (int)(volume * 100);
	}
	
	public boolean getMute() {
		return mute;
	}
	
	/**
	 * Clamps volLevel/100 into 0..1, so 150 becomes 1.0 and -5 becomes 0, then applies it to every
	 * player. While muted it returns false and keeps the old volume.
	 */
	public boolean setVolume(int volLevel) {
		if ((audioPlayers != null) && (mute == false)) {
			volume = (float)volLevel / 100.0f;
			if (volume < 0) {
				volume = 0;
			}else if (volume > 1) {
				volume = 1;
			}
			
			int count = audioPlayers.size();
			for (int ii = 0; ii < count; ii++) {
		        AudioTrackPlayer player = audioPlayers.valueAt(ii);
		        
		        if (player != null) {
		        	player.setVolume2(volume);
		        }
			}
		}
		else {
			return false;
		}
		
		return true;
	}

	public void setMute(boolean bMute) {
		if (audioPlayers != null) {
			// The stored volume is kept while muted, so unmuting restores each player to it. With
			// no map, the mute flag is left unchanged.
			mute = bMute;
			int count = audioPlayers.size();
			for (int ii = 0; ii < count; ii++) {
		        AudioTrackPlayer player = audioPlayers.valueAt(ii);
		        
		        if (player != null) {
					if(bMute == true)
						player.setVolume2(0);
					else
						player.setVolume2(volume);
		        }
			}
		}
	}

	public interface AudioPlayCallback {
		void updateSoundStatus(int what);
		void onAudioPlaying(int trackId, int sampleRate, int channelConfig, int audioFormat, byte[] data);
	}

	public void setAudioPlayCallback(AudioPlayCallback callback) {
		sAudioPlayCallback = callback;
	}

}
