package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the UC game SDK's init parameters: the game id and the orientation.
 */
public class ParamInfo {
    private int mGameId;
    private UCOrientation mOrientation = UCOrientation.LANDSCAPE;

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public int getGameId() {
        return mGameId;
    }

    public void setOrientation(UCOrientation orientation) {
        mOrientation = orientation;
    }

    public UCOrientation getOrientation() {
        return mOrientation;
    }
}
