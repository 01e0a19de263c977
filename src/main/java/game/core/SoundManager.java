/*
 * Manages one music Scene and a table of effect Scenes looked up by name. Music is created anew
 * through createPlayer each time. Effects come from the parallel arrays that loadSounds fills, so
 * loadSounds must run before playEffect or setVolumes. The intended level is written to
 * GameCanvas.volume before each Scene is loaded or has its volume set. queueSound hands names to
 * the SoundThread that startThread creates.
 */
package game.core;

public class SoundManager {
    /**
     * Effect currently playing. playEffect stops it before starting another, so only one effect
     * plays at a time.
     */
    private static Scene effectPlayer;
    private static Scene currentPlayer;
    private static int effectVolume = 30;
    /**
     * Names parallel to soundPlayers. An effect's index is the position of its name here.
     */
    private static String[] soundNames = null;
    private static Scene[] soundPlayers;
    private static int musicVolume = 30;
    private static boolean musicActive;
    private static String pendingName = "";
    /**
     * Name of the looping track started by startBackgroundMusic, so the same name is not
     * restarted. Set to empty whenever music stops.
     */
    private static String currentMusicName = "";
    private static SoundThread soundThread = null;

    /**
     * Plays without looping and does not record a name, so a later startBackgroundMusic call
     * always restarts music.
     */
    public static void playMusic(String name) {
        if (musicVolume == 0) {
            return;
        }
        stopMusicPlayer();
        try {
            currentPlayer = acquirePlayer(name, 0);
            if (currentPlayer != null) {
                currentPlayer.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 always builds a new player. Other types search soundNames linearly and return null
     * for unknown names. They create the slot's Scene if missing, then apply the effect volume
     * before returning the shared instance.
     */
    private static Scene acquirePlayer(String name, int type) {
        if (type == 0) {
            Log.logMessage("into getPlayer");
            return createPlayer(name, type);
        }
        int index = -1;
        for (int i = 0; i < soundNames.length; i++) {
            if (soundNames[i].equals(name)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }
        if (soundPlayers[index] == null) {
            soundPlayers[index] = createPlayer(name, type);
        } else if (!soundPlayers[index].isReady()) {
            // A sound that failed to load in loadSounds is loaded again before it is handed out.
            soundPlayers[index].load();
        }
        Log.logMessage("get sound:" + index);
        GameCanvas.volume = effectVolume;
        soundPlayers[index].setVolume();
        return soundPlayers[index];
    }

    /**
     * Type 0 takes the music volume and other types the effect volume. A failed load or an
     * exception gives null.
     */
    private static Scene createPlayer(String name, int type) {
        try {
            Scene player = new Scene(name);
            GameCanvas.volume = (type == 0) ? musicVolume : effectVolume;
            if (!player.load()) {
                return null;
            }
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A Scene whose load fails stays in its slot for acquirePlayer to reload. GameCanvas.volume is
     * restored once the loop ends.
     */
    public static void loadSounds(String[] names) {
        soundNames = names;
        soundPlayers = new Scene[names.length];
        int savedVolume = GameCanvas.volume;
        for (int i = 0; i < soundPlayers.length; i++) {
            try {
                GameCanvas.volume = effectVolume;
                soundPlayers[i] = new Scene(soundNames[i]);
                soundPlayers[i].load();
                System.out.println("init " + i + ":" + soundNames[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GameCanvas.volume = savedVolume;
    }

    /**
     * Releases the music player rather than only stopping it, and clears the track name so any
     * name can start again.
     */
    public static void stopMusicPlayer() {
        if (currentPlayer != null) {
            try {
                currentPlayer.release();
            } catch (Exception e) {}
            currentPlayer = null;
        }
        musicActive = false;
        currentMusicName = "";
    }

    /**
     * Clamps to 0..100, so 150 becomes 100. With no player the value is only stored. Dropping from
     * nonzero to 0 stops the music; otherwise the new level is applied to the current player.
     */
    private static void setMusicVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        if (currentPlayer == null) {
            musicVolume = volume;
            return;
        }
        if (musicVolume != 0 && volume == 0) {
            musicVolume = volume;
            stopMusicPlayer();
            return;
        }
        musicVolume = volume;
        GameCanvas.volume = musicVolume;
        currentPlayer.setVolume();
    }

    /**
     * Music volume is clamped; effect volume is stored as given.
     */
    public static void setVolumes(int musicValue, int effectValue) {
        setMusicVolume(musicValue);
        setEffectVolume(effectValue);
    }

    public static void startThread() {
        soundThread = new SoundThread();
        soundThread.start();
    }

    /**
     * Skips when music is off, the name is null or empty, or the same name is already current.
     * Only a player that reports ready is looped and played.
     */
    public static void startBackgroundMusic(String name) {
        if (musicVolume == 0) {
            return;
        }
        if (name == null || name.equals("")) {
            return;
        }
        if (currentMusicName.equals(name)) {
            return;
        }
        stopMusicPlayer();
        try {
            currentPlayer = acquirePlayer(name, 0);
            if (currentPlayer != null && currentPlayer.isReady()) {
                musicActive = true;
                currentMusicName = name;
                // Stage music loops until it is stopped or replaced.
                currentPlayer.player.setLoopCount(-1);
                currentPlayer.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startThread must have run first, since the thread is created there.
     */
    public static void queueSound(String name) {
        soundThread.enqueue(name);
    }

    protected static void playEffect(String name) {
        if (effectVolume == 0) {
            return;
        }
        if (name == null || name.equals("")) {
            return;
        }
        stopEffect();
        try {
            effectPlayer = acquirePlayer(name, 1);
            if (effectPlayer != null) {
                effectPlayer.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopEffect() {
        if (effectPlayer == null) {
            return;
        }
        if (effectPlayer != null) {
            try {
                effectPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            effectPlayer = null;
        }
    }

    /**
     * Zero or less stops the current effect. Any other value is pushed to every preloaded effect.
     */
    private static void setEffectVolume(int volume) {
        effectVolume = volume;
        if (effectVolume <= 0) {
            stopEffect();
        } else {
            for (int i = 0; i < soundPlayers.length; i++) {
                GameCanvas.volume = volume;
                soundPlayers[i].setVolume();
            }
        }
    }
}
