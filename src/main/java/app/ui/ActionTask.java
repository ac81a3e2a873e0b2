package app.ui;

import app.game.main.GameMidlet;
import app.game.main.MainActions;

public final class ActionTask implements Task {
    private final byte actionId;

    public ActionTask(byte actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void execute() {
        // Ids other than 1 and 2 match no case and do nothing.
        switch (this.actionId) {
            case 1:
                // Case 1 copies the saved credentials into the login fields before dispatching.
                GameState.loginName = GameMidlet.instance.savedName;
                GameState.loginPassword = GameMidlet.instance.savedPassword;
                MainActions.reset();
                LoginState.loginMode = 1;
                Dispatcher.getInstance().dispatchCode(4);
                return;
            case 2:
                MainActions.reset();
                LoginState.server = GameState.currentServer;
                Dispatcher.getInstance().dispatchCode(12);
        }
    }
}
