/*
 * Runs the startup data check before the title screen. In the trial build it resets the partner
 * character to 0 and goes straight to the end step; otherwise it starts the weekly flag request
 * and idles in PC_WAITING until onConnectEnded, the network listener registered in onOpen, moves
 * the step counter on. A successful reply is parsed by setWeeklyFlag into the rally data, while a
 * failed one shows an OK dialog whose closing, handled in onEvent, leads to the end step. The end
 * step fades to the title phase.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

/*
 * データ読み込み
 *
 */

public class PhaseLoading extends PhaseBase implements SegaColConnectClient.SegaColConnectListener {
    private final int PC_START = 0;

    // 開催期間情報の要求
    private final int PC_FLAG_INIT = 1;
    private final int PC_FLAG = 2;

    // ステージリザルトデータの送信
    private final int PC_RESULTS_INIT = 3;
    private final int PC_RESULT = 4;

    // 警告
    private final int PC_FLAG_ERROR_INIT = 256;
    /**
     * Each error has two steps: the INIT step shows the dialog once, then the +1 step (257 or 513)
     * idles until the dialog's OK in onEvent moves on.
     */
    private final int PC_FLAG_ERROR = PC_FLAG_ERROR_INIT + 1;
    private final int PC_RESULTS_ERROR_INIT = 512;
    private final int PC_RESULTS_ERROR = PC_RESULTS_ERROR_INIT + 1;

    // 待機
    private final int PC_WAITING = 16;

    // 終了
    private final int PC_END = 4096;

    private Dialog mDialog = null;

    /**
     * フェーズ開始時のイベントを処理します。
     */
    @Override
    protected void onOpen() {
        Log.i("[PhaseLoading::onOpen]");

        // リスナ登録
        core.getApp().gNetwork.setListener(this);

        // ダイアログ
        mDialog = new Dialog();
        add(mDialog);
        // Hidden and disabled until an error step shows it; its OK event reaches onEvent under
        // EVENT_ID_LOADING_DIALOG.
        mDialog.enable(false);
        mDialog.visible(false);
        mDialog.setEventId(EventIdConfig.EVENT_ID_LOADING_DIALOG);
    }

    /**
     * フェーズ終了時のイベントを処理します。
     */
    @Override
    protected void onClose() {
        Log.i("[PhaseLoading::onClose]");

        // リスナ解放
        core.getApp().gNetwork.setListener(null);

        // ダイアログ
        if (mDialog != null) {
            mDialog = null;
        }

        // PC終了
        joinPc(PC_START);
    }

    /**
     * フェーズのスタック処理を実行します。
     * @param pc プログラムカウンタ
     */
    @Override
    protected void onProc(int pc) {
        AppMain app = core.getApp();

        switch (pc) {
        case PC_START:
            joinPc(PC_FLAG_INIT);
            break;

        case PC_FLAG_INIT:
            // Trial builds skip all network access and fix the partner character ID to 0 in both
            // the partner data and the app field.
            if (core.isTrial()) {
                // 体験版の場合
                core.getApp().getPartnerData().setSelectCharaId(0);
                core.getApp().gPartnerCharId = 0;
                gotoPc(PC_END);
            } else {
                // 製品版の場合
                app.gNetwork.connectWeeklyFlg();
                // PC_WAITING has no case below, so onProc does nothing until onConnectEnded sets
                // the next step.
                joinPc(PC_WAITING);
            }
            break;

        case PC_FLAG:
            setWeeklyFlag();
            // PC_RESULTS_INIT moves straight to PC_END, so no result upload is started from this
            // step.
            joinPc(PC_RESULTS_INIT);
            break;

        case PC_RESULTS_INIT:
            joinPc(PC_END);
            break;

        case PC_FLAG_ERROR_INIT:
            mDialog.setDialog("\n最新号の情報を\n更新できませんでした。", Dialog.TYPE_OK);
            mDialog.show();
            joinPc(PC_FLAG_ERROR);
            break;

        case PC_RESULTS_ERROR_INIT:
            mDialog.setDialog("\n実績情報の登録に失敗しました。", Dialog.TYPE_OK);
            mDialog.show();
            joinPc(PC_RESULTS_ERROR);
            break;

        case PC_END:
            // Fades with transition(0, 20) into the title phase; the trial, success and
            // dismissed-error paths all end here.
            core.setTransition(0, 20);
            changePhase(AppMain.PHASE_TITLE);
            break;

        default:
        }
    }

    /**
     * フェーズの描画を行います。
     * @param g Graphicsクラスのインスタンス
     * @param pc プログラムカウンタ
     */
    @Override
    protected void onDraw(Graphics g, int pc) {
        g.setColor(0);
        // Starts at -1 and extends past the width and height so the fill covers the whole area
        // with a margin at every edge.
        g.fillRect(-1, -1, getWidth() + 5, getHeight() + 5);
    }

    /**
     * 登録されたコンポーネントからの処理を行います。
     * @param eventId コンポーネントから送出されたイベントID
     * @param wParam Word パラメータ
     * @param lParam Long パラメータ
     * @return 処理を行った場合はtrue、デフォルトの処理を行う場合はfalse
     */
    @Override
    protected boolean onEvent(int eventId, int wParam, int lParam) {
        switch (eventId) {
        case EventIdConfig.EVENT_ID_LOADING_DIALOG:
            switch (wParam) {
            case Dialog.EVENT_OK:
                // ダイアログが閉じられた
                switch (getPc()) {
                case PC_FLAG_ERROR:
                case PC_RESULTS_ERROR:
                    joinPc(PC_END);
                    break;
                default:
                    break;
                }
                break;

            default:
                // Other dialog events and other event IDs return false for default handling.
                return false;
            }
            break;

        default:
            return false;
        }

        return true;
    }

    /**
     * 開催期間情報をセットします。
     */
    private void setWeeklyFlag() {
        AppMain app = core.getApp();

        // Fields are read by position: 1 book index, 2 book name, 3 and 4 ranking start and end, 5
        // clear flag; index 0 is not read. A shorter array or a non-numeric index or flag throws.
        String[] receiveStrList = app.gNetwork.getResponseDataToStringArray();
        int bookIdx = Integer.parseInt(receiveStrList[1]);
        String bookName = receiveStrList[2];
        String startRankingDate = receiveStrList[3];
        String endRankingDate = receiveStrList[4];
        int flag = Integer.parseInt(receiveStrList[5]);
        // Taken before setBookNumber overwrites it, so the old and new issue can be compared.
        int oldBookIdx = app.getRallyData().getBookNumber();

        // Zero or negative marks the rally as closed and leaves the stored rally data untouched.
        if (bookIdx <= 0) {
            // 大会開催フラグ
            core.getApp().gIsClosedRally = true;
        } else {
            // 大会番号設定
            app.getRallyData().setBookNumber(bookIdx);

            // 号が異なり、すでにデータが存在する場合
            if (app.getRallyData().isHaveData()) {
                // Stored data is deleted only when data exists and the issue changed, e.g. old 5
                // and new 6; a repeat of issue 5 keeps it.
                if (oldBookIdx != bookIdx) {
                    // データ消去
                    core.getApp().getRallyData().delete();
                }
            }

            // 大会開催フラグ
            if (app.getRallyData().getBookNumber() <= 0) {
                // データが設定されていない
                core.getApp().gIsClosedRally = true;
                // Reached when the book number read back after a possible delete is not positive,
                // so name, dates and save are skipped.
                Log.i("[PhaseLoading] 大会は開催されていない");
            } else {
                // ランキングデータ期間設定
                app.getRallyData().setBookName(bookName);
                app.getRallyData().setDateRankingStart(startRankingDate);
                app.getRallyData().setDateRankingEnd(endRankingDate);

                // Saves after the name and dates are set; the clear flag is set only after this
                // save call.
                app.getRallyData().save();

                // FLAG設定
                app.getRallyData().setClearFlag((flag != 0));
                // Any nonzero flag sets the clear flag, but only 1 is logged; e.g. 2 sets it
                // without a log line.
                if (flag == 1) {
                    Log.i("[PhaseLoading] 大会はすでにクリア済み");
                }
                core.getApp().gIsClosedRally = false;
            }
        }
    }

    @Override
    public void onConnectEnded(int connectId) {
        Log.v("[PhaseLoading::onConnectEnded]");
        AppMain app = core.getApp();

        // 接続終了チェック
        if (!app.gNetwork.isError()) {
            Log.v("[PhaseLoading::onConnectEnded] 通信成功！");
            // Each finished connection ID maps to the next step for onProc; an unlisted ID leaves
            // the step unchanged.
            switch (connectId) {
            case CONNECT_ID_WEEKLY_FLG:
                joinPc(PC_FLAG);
                break;
                
            case CONNECT_ID_RESULTS:
            	// On a successful results connection, sendResultsAll runs and the step jumps to
            	// PC_END.
            	core.getApp().getResultData().sendResultsAll();
                joinPc(PC_END);
                break;
            }
        } else {
            // 通信失敗
            Log.v("[PhaseLoading::onConnectEnded] 通信がキャンセルされました");
            switch (connectId) {
            case CONNECT_ID_WEEKLY_FLG:
                // Failures go to the INIT error steps, which show the dialog before waiting for
                // OK.
                joinPc(PC_FLAG_ERROR_INIT);
                break;

            case CONNECT_ID_RESULTS:
                joinPc(PC_RESULTS_ERROR_INIT);
                break;

            }
        }
    }
}
