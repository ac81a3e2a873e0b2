package app.ui;

import app.ui.main.GameMidlet;
import app.ui.main.MainActions;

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
                Dispatcher.getInstance().dispatch((short) 4);
                return;
            case 2:
                MainActions.reset();
                LoginState.server = GameState.currentServer;
                Dispatcher.getInstance().dispatchCode(12);
        }
    }
}
