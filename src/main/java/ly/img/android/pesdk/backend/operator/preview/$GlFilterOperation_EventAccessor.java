/*
 * Routes the FilterSettings FILTER and INTENSITY events to the GlFilterOperation instances held in
 * this event set. Both events are delivered synchronously, and none has to run on the main thread.
 * Each event marks the target operation dirty, so its filter is drawn again on the next render.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.events.$EventCall_FilterSettings_FILTER;
import ly.img.android.events.$EventCall_FilterSettings_INTENSITY;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * This {@link $EventSet} implementation is used for the event mapping of the {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler}.<br>
 * Use this to map the call-able states of the {@link GlFilterOperation}<br>
 */
@Deprecated
public class $GlFilterOperation_EventAccessor extends $EventSet implements
  $EventCall_FilterSettings_INTENSITY.Synchrony<GlFilterOperation>,
  $EventCall_FilterSettings_FILTER.Synchrony<GlFilterOperation>
{
    private static final String[] eventNames = new String[]
      {
        "FilterSettings.INTENSITY",
        "FilterSettings.FILTER",
      };
    /**
     * Empty, because neither event has to be delivered on the main thread.
     */
    private static final String[] mainThreadEventNames = new String[]
      {
      };

    @Override
    public synchronized void add(Object object)
    {
        GlFilterOperation object2cast = (GlFilterOperation) object;
        super.add(object2cast);

        // If either filter state is already among the base set's initStates when the operation is
        // added, the operation is flagged at once instead of waiting for the next event.
        if (initStates.contains("FilterSettings.FILTER") || initStates.contains
          ("FilterSettings.INTENSITY"))
        {
            object2cast.flagAsDirty();
        }
    }

    @Override
    public String[] getSyncronEventNames()
    {
        return eventNames;
    }

    @Override
    public String[] getMainThreadEventNames()
    {
        return mainThreadEventNames;
    }

    /**
     * Both handlers only set the dirty flag; GlFilterOperation reads the new filter and intensity
     * from FilterSettings on its next doOperation.
     */
    @Override
    public void $callEvent_FilterSettings_INTENSITY(GlFilterOperation target)
    {
        target.flagAsDirty();
    }
    @Override
    public void $callEvent_FilterSettings_FILTER(GlFilterOperation target)
    {
        target.flagAsDirty();
    }
}
