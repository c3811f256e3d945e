package dk.velberel.bnet.fragments

import androidx.fragment.app.Fragment

// Menu items' screens that this app does not hold yet: the drawer names them, nothing opens them.
class BasisForInvoicingFragment : Fragment()
class BulletinFragment : Fragment()
class ChildReportFragment : Fragment()
class ContactFragment : Fragment()
class DailyMessageFragment : Fragment()
class FeedFragment : Fragment()
class HolidayPeriodFragment : Fragment()
class IllnessFragment : Fragment()
class NewGalleryFragment : Fragment()
class PlaydateFragment : Fragment()
class QuestionaireFragment : Fragment()
class RelaylogFragment : Fragment()
class SepaFragment : Fragment()
class VacationFragment : Fragment()
