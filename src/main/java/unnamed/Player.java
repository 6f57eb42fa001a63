package unnamed;

import javax.microedition.media.Manager;

/** Plays the game's tracks: 0 the race music, 1 a won race, 2 a lost race. */
public final class Player
{
    private javax.microedition.media.Player current;

    /**
     * Stops what plays and starts a track.
     * @param loops times to play it, -1 for ever
     */
    public void play(int track, int loops)
    {
        stop();

        try
        {
            current = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".wav"), "audio/x-wav");
            current.setLoopCount(loops);
            current.start();
        }
        catch (Exception e)
        {
            current = null;
        }
    }

    /** Stops the track that plays, if any. */
    public void stop()
    {
        if (current == null) return;

        try
        {
            current.stop();
        }
        catch (Exception e) {}

        current.close();
        current = null;
    }
}
