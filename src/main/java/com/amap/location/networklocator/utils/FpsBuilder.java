/*
 * Builds a cell fingerprint (AmapFps) from a raw cell list, and offers small static checks on
 * device and fingerprint state. buildFps stamps the elapsed time and network operator, then
 * filters and normalises each cell. It picks a main cell, copies MCC/MNC into a legacy main cell
 * that lacks them, sorts the cells by cell ID and hands the sorted list to CellRecorder. The
 * previous fingerprint is only read, to carry over a signal strength. Kept cells are changed in
 * place and the same objects go into the result.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import cell.CellRecorder;
import sdk.SdkContext;
import util.TextUtil;

public abstract class FpsBuilder {

    /**
     * One shared comparator; it compares only cell IDs, so cells with equal IDs compare as equal.
     */
    private static CellIdComparator cellComparator = new CellIdComparator();

    public static boolean isLocationEnabled() {
        return SdkContext.getDeviceManager().getLocationService().isLocationEnabled();
    }

    /**
     * Bounds are inclusive: 0 and 32767 give true, while -1 and 32768 give false.
     */
    public static boolean isUnsignedShortRange(int value) {
        return value >= 0 && value <= 32767;
    }

    /**
     * Both arguments may be null; a null cell list adds no cells and leaves mainCell unset.
     */
    public static AmapFps buildFps(List cells, AmapFps lastFps) {
        AmapFps fps = new AmapFps();
        fps.cellUpdateSystemTime = SdkContext.getClock().getElapsedRealtime();
        String networkOperator = SdkContext.getDeviceManager().getTelephonyService().getNetworkOperator();
        // An empty operator string leaves networkOperator at the AmapFps default.
        if (!TextUtil.isEmpty(networkOperator)) {
            fps.networkOperator = networkOperator;
        }

        if (cells != null) {
            for (AmapCell cell : (List<AmapCell>)cells) {
                if (cell == null) {
                    continue;
                }
                // A valid legacy cell is kept, with one change: a strength of 99 takes the
                // strength of the previous legacy main cell when that cell's strength is not 99,
                // e.g. 99 becomes -85. New-API cells and invalid legacy cells go to the per-type
                // checks below.
                if (!cell.newApi && cell.valid()) {
                    if (cell.signalStrength == 99 && lastFps != null && lastFps.mainCell != null &&
                            !lastFps.mainCell.newApi && lastFps.mainCell.signalStrength != 99) {
                        cell.signalStrength = lastFps.mainCell.signalStrength;
                    }
                } else {
                    if (cell instanceof AmapCellGsm) {
                        AmapCellGsm cellGSM = (AmapCellGsm)cell;
                        // The cell is dropped only when it is both invalid and has an out-of-range
                        // bsic. A valid cell with bsic -1 is kept and its bsic is clamped to
                        // 32767.
                        if (!cellGSM.valid() && !isUnsignedShortRange(cellGSM.bsic)) continue;
                        if (cellGSM.bsic < 0 || cellGSM.bsic > 32767) {
                            cellGSM.bsic = 32767;
                        }
                    } else if (cell instanceof AmapCellCdma) {
                        AmapCellCdma cellCDMA = (AmapCellCdma)cell;
                        if (!cellCDMA.valid()) continue;
                    } else if (cell instanceof AmapCellWcdma) {
                        AmapCellWcdma cellWCDMA = (AmapCellWcdma)cell;
                        // Same rule as GSM, applied to psc. An invalid cell kept only for its
                        // in-range psc also gets lastUpdateUtcMills set to -1.
                        if (!cellWCDMA.valid() && !isUnsignedShortRange(cellWCDMA.psc)) continue;
                        if (cellWCDMA.psc < 0 || cellWCDMA.psc > 32767) {
                            cellWCDMA.psc = 32767;
                        }
                        if (!cellWCDMA.valid()) {
                            cellWCDMA.lastUpdateUtcMills = -1L;
                        }
                    } else if (cell instanceof AmapCellLte) {
                        AmapCellLte cellLTE = (AmapCellLte)cell;
                        if (!cellLTE.valid() && !isUnsignedShortRange(cellLTE.pci)) continue;
                        if (cellLTE.pci < 0 || cellLTE.pci > 32767) {
                            cellLTE.pci = 32767;
                        }
                        if (!cellLTE.valid()) {
                            cellLTE.lastUpdateUtcMills = -1L;
                        }
                    } else if (cell instanceof AmapCellNr) {
                        AmapCellNr cellNR = (AmapCellNr)cell;
                        // NR cells are filtered on pci but never modified.
                        if (!cellNR.valid() && !isUnsignedShortRange(cellNR.pci)) continue;
                    } else {
                        // Any other AmapCell subtype is dropped.
                        continue;
                    }
                }
                fps.cells.add(cell);
            }
        }

        // A legacy main cell wins at once; otherwise the radio type with the highest priority
        int priority = 0;
        // Among new-API main cells the rank is NR 5, GSM 4, LTE 3, WCDMA 2, CDMA 1. The strict
        // less-than keeps the first cell of a rank. The first legacy main cell overrides any
        // earlier pick, e.g. [new LTE main, legacy GSM main] gives the GSM cell.
        for (AmapCell cell : fps.cells) {
            if (cell.main) {
                if (cell.newApi) {
                    if (cell instanceof AmapCellCdma && priority < 1) {
                        fps.mainCell = cell;
                        priority = 1;
                    }
                    if (cell instanceof AmapCellWcdma && priority < 2) {
                        fps.mainCell = cell;
                        priority = 2;
                    }
                    if (cell instanceof AmapCellLte && priority < 3) {
                        fps.mainCell = cell;
                        priority = 3;
                    }
                    if (cell instanceof AmapCellGsm && priority < 4) {
                        fps.mainCell = cell;
                        priority = 4;
                    }
                    if (cell instanceof AmapCellNr && priority < 5) {
                        fps.mainCell = cell;
                        priority = 5;
                    }
                } else {
                    fps.mainCell = cell;
                    break;
                }
            }
        }

        // A legacy main cell without MCC/MNC takes them from the matching new-API cell
        if (fps.mainCell != null && fps.mainCell.getMccInt() == 65535 && fps.mainCell.getMncInt() == 65535) {
            // Runs only when both codes equal 65535. CDMA is excluded on both sides; the first
            // new-API cell with the same area ID and cell ID supplies both codes.
            if (!fps.mainCell.newApi && !(fps.mainCell instanceof AmapCellCdma)) {
                Iterator cellIterator = fps.cells.iterator();
                while (cellIterator.hasNext()) {
                    AmapCell cell = (AmapCell)cellIterator.next();
                    if (cell.newApi && !(cell instanceof AmapCellCdma) && cell.getAreaID() == fps.mainCell.getAreaID() && cell.getCellID() == fps.mainCell.getCellID()) {
                        fps.mainCell.setMccInt(cell.getMccInt());
                        fps.mainCell.setMncInt(cell.getMncInt());
                        break;
                    }
                }
            }
        }

        // Sorting after selection leaves mainCell unchanged. Collections.sort is stable, so equal
        // IDs keep their input order.
        Collections.sort(fps.cells, cellComparator);
        CellRecorder.getInstance().record(fps.cells);
        return fps;
    }

    public static boolean isNetworkLocationEnabled() {
        // True if either Wi-Fi or mobile data is on.
        return SdkContext.getDeviceManager().getNetworkService().isWifiEnabled() ||
                SdkContext.getDeviceManager().getNetworkService().isMobileDataEnabled();
    }

    public static boolean isSensorEnabled() {
        return SdkContext.getDeviceManager().getLocationService().isSensorEnabled();
    }

    public static boolean hasInconsistentWifi(AmapFps fps) {
        // A main cell, or two or more Wi-Fi entries, gives true whatever mainWifi is.
        if (fps.mainCell != null || fps.wifis.size() >= 2) {
            return true;
        }
        // With exactly one Wi-Fi entry, true only when mainWifi has a positive MAC that differs
        // from it: mac 7 against entry 5 gives true, 5 against 5 gives false.
        return fps.mainWifi != null && fps.mainWifi.mac > 0L &&
                fps.wifis.size() == 1 &&
                fps.mainWifi.mac != fps.wifis.get(0).mac;
    }

    private static class CellIdComparator implements Comparator<AmapCell> {
        public int compareCellId(AmapCell cell1, AmapCell cell2) {
            // Long.compare yields the sign without the overflow a subtraction could produce.
            return Long.compare(cell1.getCellID(), cell2.getCellID());
        }

        @Override
        public int compare(AmapCell cell1, AmapCell cell2) {
            return compareCellId(cell1, cell2);
        }
    }
}
