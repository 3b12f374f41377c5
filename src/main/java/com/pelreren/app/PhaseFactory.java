package com.pelreren.app;

import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

/**
 * Maps phase ids to new phase objects; PhaseCharacter returns to 3 and PhaseDebug reopens itself
 * with 255.
 */
public class PhaseFactory {

	/**
	 * Returns a fresh instance each call, or null for 0 and for unknown ids.
	 */
	static public PhaseBase createPhase(int phaseId){
		PhaseBase phase = null;

		switch(phaseId){
		case 1:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseLoading");
			phase = new PhaseLoading();
			break;

		case 2:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTitle");
			phase = new PhaseTitle();
			break;

		case 3:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseMenu");
			phase = new PhaseMenu();
			break;

		case 4:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseRally");
			phase = new PhaseRally();
			break;

		case 5:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhasePlaza");
			phase = new PhasePlaza();
			break;

		case 6:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseHelp");
			phase = new PhaseHelp();
			break;

		case 7:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseBook");
			phase = new PhaseBook();
			break;

		case 8:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhasePartner");
			phase = new PhasePartner();
			break;

		case 9:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseOption");
			phase = new PhaseOption();
			break;

		case 10:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseCharacter");
			phase = new PhaseCharacter();
			break;

		case 11:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhasePuzzle");
			phase = new PhasePuzzle();
			break;

    	case 12:
    		Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTrialEnd");
    		phase = new PhaseTrialEnd();
    		break;

		// 255 sits apart from the sequential ids 1 to 12.
		case 255:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseDebug");
			phase = new PhaseDebug();
			break;

		case 0:
			// フェーズなし
			break;

		// Unknown ids log an error but still return null, like 0.
		default:
			Log.e("[PhaseFactory::createPhase] 定義されていないフェーズを作成しようとしました");
			break;
		}

		return phase;
	}

}
